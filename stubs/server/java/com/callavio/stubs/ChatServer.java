// Stand-in for the app's live-chat socket.io server, which these machines lack: the events
// LiveVideoActivity uses, on netty-socketio over loopback. Users, live state and messages are the
// StubServer's, so chat knows the REST users and whether a broadcast is live.
package com.callavio.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class ChatServer {

    private final SocketIOServer io;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final StubServer stub;

    ChatServer(StubServer stub, int port) {
        this.stub = stub;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        io = new SocketIOServer(config);
        io.addConnectListener(client -> greet(client, 40));
        io.addEventListener("get-initial-messages", String.class, (client, token, ack) -> {
            if (stub.userByToken(token) == null) {
                client.sendEvent("initial-chats-error", answer(false, "message", "Invalid token."));
            } else {
                client.sendEvent("initial-chats", answer(true, "data", stub.chatLog()));
            }
        });
        io.addEventListener("save-message", Map.class, (client, data, ack) -> {
            StubServer.User u = stub.userByToken((String) data.get("token"));
            Object message = data.get("message");
            if (u == null || message == null) {
                client.sendEvent("updatechatlist-error", answer(false, "message", "Invalid token."));
            } else {
                io.getBroadcastOperations().sendEvent("updatechatlist", answer(true, "data", stub.addChat(u, message.toString())));
            }
        });
        io.addEventListener("like-session", String.class, (client, token, ack) -> {
            StubServer.User u = stub.userByToken(token);
            if (u != null) {
                io.getBroadcastOperations().sendEvent("liked", answer(true, "user_name", u.username));
            }
        });
        io.start();
    }

    /**
     * Tells a client that connects during a broadcast. netty-socketio 2.0.14 garbles a polling
     * reply holding two packets for these EIO3 clients (it puts EIO4's separator in it), so this
     * waits until the client is on its websocket, or about two seconds.
     */
    private void greet(SocketIOClient client, int tries) {
        if (client.getTransport() == Transport.POLLING && tries > 0) {
            timer.schedule(() -> greet(client, tries - 1), 50, TimeUnit.MILLISECONDS);
            return;
        }
        Map<String, Object> state = stub.liveState();
        if (state != null && client.isChannelOpen()) {
            client.sendEvent("broadcasting", state);
        }
    }

    void broadcasting(Map<String, Object> state) {
        io.getBroadcastOperations().sendEvent("broadcasting", state);
    }

    void ended() {
        io.getBroadcastOperations().sendEvent("broadcasting-end", true);
    }

    void stop() {
        timer.shutdownNow();
        io.stop();
    }

    private static Map<String, Object> answer(boolean result, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put(key, value);
        return m;
    }
}
