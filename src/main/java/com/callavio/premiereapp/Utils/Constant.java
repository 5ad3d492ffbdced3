package com.callavio.premiereapp.Utils;

/**
 * Server settings and the chat word list. Tests and the start point both URLs at the stubs.
 */
public class Constant {

    public static String BASE_URL = "http://127.0.0.1:8000/";

    public static String SOCKET_URL = "https://socket.livechat.example";

    // Chat words masked before sending; matched whole and case-sensitive.
    public static final String[] FORBIDDEN_STRINGS = {"damn", "hell", "shit", "fuck", "bitch", "crap", "bastard"};
}
