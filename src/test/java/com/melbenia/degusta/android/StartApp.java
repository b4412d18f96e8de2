package com.melbenia.degusta.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melbenia.degusta.android.activity.InitLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the API stand-in, the app's setting pointed at it, then the launcher under Robolectric,
 * following the app's own hand-over and saving a PNG of each screen under target/screens/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostRenderThread.class, qualifiers = "w411dp-h820dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get();
        AppHarness.screenshot(screen, "1-" + screen.getClass().getSimpleName());
        for (int step = 2; step <= 4; step++) {
            final Activity from = screen;
            AppHarness.waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
            ActivityController<Activity> next = AppHarness.follow(from);
            if (next == null) {
                break;
            }
            screen = next.get();
            final ViewGroup cities = screen.findViewById(R.id.ll_cities_holder);
            AppHarness.waitFor(() -> cities == null || cities.getChildCount() > 1);
            AppHarness.screenshot(screen, step + "-" + screen.getClass().getSimpleName());
            if (cities != null) {
                // The user's part on the city picker: tap the first city.
                for (int i = 0; i < cities.getChildCount(); i++) {
                    View row = cities.getChildAt(i);
                    if (row.hasOnClickListeners()) {
                        row.performClick();
                        break;
                    }
                }
            } else {
                AppHarness.waitFor(() -> false);
                AppHarness.screenshot(screen, step + "-" + screen.getClass().getSimpleName());
            }
        }
    }
}
