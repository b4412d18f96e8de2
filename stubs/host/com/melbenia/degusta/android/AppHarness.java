package com.melbenia.degusta.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

/**
 * The host's part shared by the tests and the start: the API stand-in, the app's setting pointing at it, the looper,
 * the started services and activities (the device's activity manager).
 */
public final class AppHarness {
    private static ApiServer server;
    /** The screens follow built, oldest first: the task as far as the host made it. */
    private static final List<ActivityController<Activity>> task = new ArrayList<>();
    /** Exceptions nobody caught on a background thread: a device ends the app on each. */
    private static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AppHarness() {
    }

    /** Starts the API stand-in once per JVM and writes the app's own environment setting to it. */
    public static ApiServer server() {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("DegustaSplashInitPref", Context.MODE_PRIVATE).edit()
                .putString("environment_api", server.baseUrl()).commit();
        return server;
    }

    /** Starts the API stand-in once per JVM, makes the JVM trust its certificate and serves the real-time service's host. */
    public static void startServer() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.trustThisServer();
            HostNetwork.serveRealtime(server);
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        }
    }

    /** The background crashes since the last call, which forgets them. */
    public static List<Throwable> crashes() {
        List<Throwable> seen = new ArrayList<>(crashes);
        crashes.clear();
        return seen;
    }

    /** Lets the main looper and the app's background calls run until the condition holds (or 20 s pass). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the app's clock runs on as a device's would: posted work, animations and delays come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * A user's tap: a moment passes since the last one (the app ignores double taps), then the click. A finger
     * reaches only a view that is shown and has a size on screen.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("a user can't see or tap " + view + " (" + view.getWidth() + "x"
                    + view.getHeight() + (view.isShown() ? "" : ", not shown") + ")");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The on-screen keyboard: while it is up it covers the lower 200 px of the display, as a device's does. */
    public static void keyboard(boolean up) {
        Display display = ShadowDisplay.getDefaultDisplay();
        if (up != keyboardUp) {
            shadowOf(display).setHeight(display.getHeight() + (up ? -200 : 200));
            keyboardUp = up;
        }
    }

    private static boolean keyboardUp;

    /** A user's finger dragged over the view from its centre by dx, dy pixels. */
    public static void drag(View view, float dx, float dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the IntentServices the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create()
                            .handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A new app process: the earlier process's screens end with it, and so do their connections (the real-time
     * service's among them), as a device's do when it ends a process.
     */
    static void endEarlierProcess() {
        for (ActivityController<Activity> screen : task) {
            try {
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            } catch (RuntimeException ended) {
                // the earlier process's host is gone: what its screens could not close ends with them
            }
        }
        task.clear();
    }

    /**
     * Opens the activity that the given one started last, with the intent it sent. As the device's activity
     * manager does with FLAG_ACTIVITY_CLEAR_TOP aimed at an activity alive in the task: the screens above it are
     * finished, and a singleTop one gets the intent (onNewIntent) where a standard one is finished and made anew.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            for (int i = task.size() - 1; i >= 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
                if (task.get(i).get().getClass() == type && !task.get(i).get().isFinishing()) {
                    boolean reuse = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                            || from.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode
                            != ActivityInfo.LAUNCH_MULTIPLE;
                    while (task.size() > (reuse ? i + 1 : i)) {
                        ActivityController<Activity> above = task.remove(task.size() - 1);
                        above.get().finish();
                        if (!above.get().isDestroyed()) {
                            above.pause().stop().destroy();
                        }
                    }
                    if (reuse) {
                        return task.get(i).newIntent(next);
                    }
                    break;
                }
            }
            ActivityController<Activity> screen = (ActivityController<Activity>) Robolectric.buildActivity(type, next).setup();
            task.add(screen);
            return screen;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow(), name);
    }

    /** Draws a window (a screen's or a dialog's) into target/screens/NAME.png. */
    public static File screenshot(Window window, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
