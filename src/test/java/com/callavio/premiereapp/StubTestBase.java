package com.callavio.premiereapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.Response.UserInfoResponse;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.Constant;
import com.callavio.stubs.StubServer;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared set-up of the job tests: one stub server per test class on loopback, the app's two URL
 * settings pointed at it, and the parts of the host that Robolectric leaves out (the manifest's
 * FirebaseInitProvider). Retrofit answers on the main looper, so tests wait with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    protected static StubServer stub;
    private static int users;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void pointAppAtStub() {
        Constant.BASE_URL = stub.baseUrl();
        Constant.SOCKET_URL = stub.socketUrl();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        AppPreferenceManager.initializePreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Registers a new user through ApiUtils and stores its token and profile as sign-in does.
     * Returns the user's e-mail; its password is "Password1".
     */
    protected static String signIn() {
        String email = "user" + (++users) + "@example.com";
        HashMap<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", "Password1");
        body.put("username", email);
        body.put("type", "android");
        APIResponse registered = ask(n -> ApiUtils.signup(RuntimeEnvironment.getApplication(), body, n));
        AppPreferenceManager.setToken((String) registered.data);
        UserInfoResponse user = ask(n -> ApiUtils.getUserInfo(RuntimeEnvironment.getApplication(), n));
        AppPreferenceManager.setUser(user.data);
        return email;
    }

    /** Sends a request through ApiUtils and waits for its answer ("failed" when none came). */
    @SuppressWarnings("unchecked")
    protected static <T> T ask(Consumer<Notify> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                answer.set(object);
            }

            @Override
            public void onFail() {
                answer.set("failed");
            }
        });
        waitFor(() -> answer.get() != null);
        return (T) answer.get();
    }
}
