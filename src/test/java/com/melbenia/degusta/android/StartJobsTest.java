package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.InitLoadActivity;
import com.melbenia.degusta.android.lib.SessionCiudad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs S1 and S2: the start to the home feed, and choosing a city. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        AppHarness.server();
    }

    private static TextView cityRow(ViewGroup cities, String name) {
        for (int i = 0; i < cities.getChildCount(); i++) {
            View row = cities.getChildAt(i);
            if (row.hasOnClickListeners() && ((TextView) row).getText().toString().equalsIgnoreCase(name)) {
                return (TextView) row;
            }
        }
        return null;
    }

    @Test
    public void s1_launcherGoesThroughCityPickerToHomeFeed() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity init = Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get();
        assertTrue(AppHarness.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null));
        Activity home = AppHarness.follow(init).get();
        assertTrue(home instanceof HomeActivity2);
        // no city stored yet: home hands over to the city picker
        assertTrue(AppHarness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity picker = AppHarness.follow(home).get();
        assertTrue(picker instanceof CambiarCiudadActivity);
        ViewGroup cities = picker.findViewById(R.id.ll_cities_holder);
        assertTrue(AppHarness.waitFor(() -> cityRow(cities, "Ciudad de panamá") != null));
        AppHarness.tap(cityRow(cities, "Ciudad de panamá"));
        assertEquals(1, new SessionCiudad(picker).getCiudadInstance().getId());

        Activity home2 = AppHarness.follow(picker).get();
        assertTrue(home2 instanceof HomeActivity2);
        // a first start may offer the login; the user goes on without it
        FragmentManager fragments = ((FragmentActivity) home2).getSupportFragmentManager();
        AppHarness.waitFor(() -> fragments.findFragmentByTag("dialog_main_login") != null
                || fragments.findFragmentByTag("HOME_FRAGMENT_2") != null);
        DialogFragment login = (DialogFragment) fragments.findFragmentByTag("dialog_main_login");
        if (login != null) {
            AppHarness.tap(login.getDialog().findViewById(R.id.btn_underline_sin_registrarme));
        }
        assertTrue(AppHarness.waitFor(() -> {
            ViewGroup feed = home2.findViewById(R.id.ll_main);
            return feed != null && feed.getChildCount() > 0;
        }));
        assertTrue(AppHarness.server().requests().stream().anyMatch(r -> r.contains("home")));
    }
}
