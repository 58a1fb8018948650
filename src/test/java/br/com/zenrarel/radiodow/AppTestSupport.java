package br.com.zenrarel.radiodow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.player.RadioManager;

import butterknife.internal.DebouncingOnClickListener;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubApiServer;

/**
 * Each test gets a fresh stub API server, with the app pointed at it, and none of the app's
 * static state (user, API service, player, event bus, click guard) from an earlier test.
 */
public abstract class AppTestSupport {

    protected StubApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubApiServer(0);
        server.start();
        System.setProperty(APIClient.API_HOST_PROPERTY, server.baseUrl());
        APIClient.apiServices = null;
        User.setCurrent(null);
        setStatic(RadioManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // ButterKnife takes no click until the looper runs after the last one, which a test may not do.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Also stops the stream, so that none of its events reaches a later test. */
    @After
    public void stopServer() {
        RadioManager.getInstance().release();
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Logs in through the API and stores the user, as LoginActivity does. */
    protected User logIn(String email, String password) throws Exception {
        final User[] user = new User[1];
        APIClient.getServices().login(email, password, new Callback<User>() {
            @Override
            public void success(User result, Response response) {
                user[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> user[0] != null);
        User.setCurrent(user[0]);
        return user[0];
    }
}
