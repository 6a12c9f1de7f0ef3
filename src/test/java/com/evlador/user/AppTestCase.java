package com.evlador.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.evlador.user.common.AppManager;
import com.evlador.user.model.UserInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in runs in this process with fresh seeded state for
 * each test; the app starts as Android starts it (the manifest's BaseApplication first), and the
 * main looper is idled until the server's answers have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The seeded account of stubs/server/data. */
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";

    @Before
    public void startServer() throws Exception {
        Server.start(Server.configPort());
    }

    /** Each test is a new process: FileProvider keeps the roots of the first test's folders in a static cache. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Activities this test started: Robolectric destroys none by itself, so they are destroyed after it. */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    @After
    public void stopServer() throws InterruptedException {
        // answers still on their way land while their screens are alive, as they would on a phone
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            Thread.sleep(20);
        } while (!Server.quiet(150) && System.currentTimeMillis() < end);
        idle();
        AppManager.getAppManager().finishAllActivity();
        for (ActivityController<?> controller : launched) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // already destroyed, or its onDestroy fails without a window: nothing left to stop
            }
        }
        launched.clear();
        UserInfoEntity.getInstance().reset();
        Server.stop();
    }

    /** A screen's own field, where nothing shows its value here. */
    protected static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (timers, delayed posts). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper until the condition holds (answers from the server come from other threads).
     * A condition that throws has not held yet (the view or dialog it reads may still be on its way).
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            Throwable failure = null;
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception | AssertionError e) {
                failure = e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time", failure);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity as the system would, through its whole start-up. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, i);
        launched.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** The activity that the app asked to start next, asserted to be of this class, then started. */
    protected static <T extends Activity> T follow(Class<T> cls) {
        Intent next = nextStarted();
        assertNotNull("no activity was started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** The next intent that any activity or the application started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    /** Signs in the seeded account as the login screen stores it (token from the stand-in). */
    protected static void signIn() {
        UserInfoEntity user = UserInfoEntity.getInstance();
        user.setToken(Server.tokenFor(PHONE));
        user.save();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dialog on top (progress dialogs aside), asserted to be on screen. */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) return shown.get(i);
        }
        throw new AssertionError("no dialog on screen");
    }

    protected static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    protected static void clickDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** The row at this position of a list, scrolled into view. */
    protected static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }
}
