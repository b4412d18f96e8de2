/*
 * Drives the app from its launcher entry through at most five hand-overs under Robolectric and
 * saves a screenshot of each screen through AppHarness. It first empties target/screens and starts
 * the API server, then builds InitLoadActivity with a launcher intent. After that it repeatedly
 * waits for the current screen to start another one and follows it. Screens that wait for input
 * are answered: the intro is passed, the picker gets its first clickable city tapped, and on home
 * the login offer is declined before the feed is awaited. The loop ends early when
 * AppHarness.follow returns null.
 */
package com.melbenia.degusta.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.InitLoadActivity;
import com.melbenia.degusta.android.activity.InitSplashActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the API stand-in, the app's setting pointed at it, then the launcher under Robolectric,
 * following the app's own hand-over and saving a PNG of each screen under target/screens/. Where the app waits for
 * the user (the first-run intro, the city picker, the login offer) it does what a first user would.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // listFiles gives null when the folder does not exist yet, which the loop condition allows
        // for, so a first run has nothing to delete.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        AppHarness.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get();
        AppHarness.screenshot(screen, "1-" + screen.getClass().getSimpleName());
        // Numbering starts at 2 because the launcher screen was saved as 1; a chain longer than
        // six screens is cut off without failing.
        for (int step = 2; step <= 6; step++) {
            // The lambda needs an effectively final copy, since screen is reassigned on each
            // round.
            final Activity from = screen;
            // The result of the wait is ignored, so on a timeout the loop still calls follow, and
            // a null from it ends the run.
            AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            ActivityController<Activity> next = AppHarness.follow(from);
            if (next == null) {
                break;
            }
            screen = next.get();
            String name = step + "-" + screen.getClass().getSimpleName();
            // The intro is captured before StartJobsTest.passIntro acts on it, so the PNG shows it
            // as it opened.
            if (screen instanceof InitSplashActivity) {
                AppHarness.screenshot(screen, name);
                StartJobsTest.passIntro(screen);
            } else if (screen instanceof CambiarCiudadActivity) {
                ViewGroup cities = screen.findViewById(R.id.ll_cities_holder);
                // Waiting for more than one child makes the screenshot and the tap below happen
                // only after rows have been added.
                AppHarness.waitFor(() -> cities.getChildCount() > 1);
                AppHarness.screenshot(screen, name);
                // Only the first row with a click listener is tapped; if no row has one, nothing
                // is tapped and the next wait finds no started screen.
                for (int i = 0; i < cities.getChildCount(); i++) {
                    View row = cities.getChildAt(i);
                    if (row.hasOnClickListeners()) {
                        AppHarness.tap(row);
                        break;
                    }
                }
            } else if (screen instanceof HomeActivity2) {
                final Activity home = screen;
                // Home counts as ready when it has started another screen, shows the login offer,
                // or ll_main holds more than two children, whichever comes first.
                AppHarness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                        || login(home) != null || (home.findViewById(R.id.ll_main) != null
                        && ((ViewGroup) home.findViewById(R.id.ll_main)).getChildCount() > 2));
                if (login(home) != null) {
                    // The dialog has its own window, so that window is captured instead of the
                    // activity; the tap then declines to register, as a first user would.
                    AppHarness.screenshot(login(home).getDialog().getWindow(), name + "-login");
                    AppHarness.tap(login(home).getDialog().findViewById(R.id.btn_underline_sin_registrarme));
                }
                // If declining did not start a screen, wait again for the feed so the PNG shows
                // content; if one was started, the next round follows it.
                if (shadowOf(home).peekNextStartedActivity() == null) {
                    AppHarness.waitFor(() -> home.findViewById(R.id.ll_main) != null
                            && ((ViewGroup) home.findViewById(R.id.ll_main)).getChildCount() > 2);
                }
                AppHarness.screenshot(home, name);
            } else {
                AppHarness.screenshot(screen, name);
            }
        }
    }

    /**
     * Looks up the login offer by its fragment tag and returns null while that dialog is not
     * shown; the cast assumes home is a FragmentActivity.
     */
    private static DialogFragment login(Activity home) {
        return (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("dialog_main_login");
    }
}
