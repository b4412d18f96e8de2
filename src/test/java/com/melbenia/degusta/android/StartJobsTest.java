package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.InitLoadActivity;
import com.melbenia.degusta.android.activity.InitSplashActivity;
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

    /**
     * Only direct children of the holder are scanned; the first clickable child whose text matches
     * the name, ignoring case, wins, and null means the list has not arrived yet.
     */
    private static TextView cityRow(ViewGroup cities, String name) {
        for (int i = 0; i < cities.getChildCount(); i++) {
            View row = cities.getChildAt(i);
            if (row.hasOnClickListeners() && ((TextView) row).getText().toString().equalsIgnoreCase(name)) {
                return (TextView) row;
            }
        }
        return null;
    }

    /** The first-run intro: "Siguiente" through its pages, then "Comenzar". */
    static void passIntro(Activity intro) {
        Button next = intro.findViewById(R.id.btn_next);
        // At most three taps are made (pages 1 to 3), stopping early once the label is no longer
        // "Siguiente"; a four-page intro takes three taps to reach "Comenzar".
        for (int page = 1; page < 4 && next.getText().toString().equals("Siguiente"); page++) {
            AppHarness.tap(next);
        }
        assertEquals("Comenzar", next.getText().toString());
        AppHarness.tap(next);
    }

    /** Waits for the picker's city list and taps the city. */
    static void tapCity(Activity picker, String name) {
        ViewGroup cities = picker.findViewById(R.id.ll_cities_holder);
        // The row is looked up again after waiting because the list is filled asynchronously, and
        // the tap needs the view as it stands now.
        assertTrue(AppHarness.waitFor(() -> cityRow(cities, name) != null));
        AppHarness.tap(cityRow(cities, name));
    }

    static ViewGroup feed(Activity home) {
        return home.findViewById(R.id.ll_main);
    }

    @Test
    public void s1_launcherGoesThroughIntroAndCityPickerToHomeFeed() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity init = Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get();
        // peek does not consume the started intent, so follow can still take it on the next line.
        assertTrue(AppHarness.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null));
        Activity home = AppHarness.follow(init).get();
        assertTrue(home instanceof HomeActivity2);
        // a first start shows the intro; its last page lets home go on
        assertTrue(AppHarness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity intro = AppHarness.follow(home).get();
        assertTrue(intro instanceof InitSplashActivity);
        passIntro(intro);
        // no city stored yet: home hands over to the city picker
        assertTrue(AppHarness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity picker = AppHarness.follow(home).get();
        assertTrue(picker instanceof CambiarCiudadActivity);
        tapCity(picker, "Ciudad de panamá");
        // Choosing Panamá must store city id 1 in the session before the picker hands back to
        // home.
        assertEquals(1, new SessionCiudad(picker).getCiudadInstance().getId());

        // the picker goes back to the existing home (CLEAR_TOP on a singleTop home), which offers the login once
        assertSame(home, AppHarness.follow(picker).get());
        FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
        // The fragment can be registered before its dialog exists, so both are checked.
        assertTrue(AppHarness.waitFor(() -> fragments.findFragmentByTag("dialog_main_login") != null
                && ((DialogFragment) fragments.findFragmentByTag("dialog_main_login")).getDialog() != null));
        DialogFragment login = (DialogFragment) fragments.findFragmentByTag("dialog_main_login");
        assertTrue(login.getDialog().isShowing());
        // the user goes on without it
        AppHarness.tap(login.getDialog().findViewById(R.id.btn_underline_sin_registrarme));
        assertTrue(AppHarness.waitFor(() -> feed(home) != null && feed(home).getChildCount() > 0));
        assertTrue(AppHarness.server().requests().stream().anyMatch(r -> r.contains("home")));
    }

    @Test
    public void s2_changeCityFromSearchToolbarReloadsHomeForIt() {
        Activity home = StartErrorsTest.returningUserHome("Ciudad de panamá");
        int panamaSections = feed(home).getChildCount();
        // This request count marks where the city change starts, so later counts skip the requests
        // the first load made.
        int before = AppHarness.server().requests().size();

        // the home search opens the search screen, whose toolbar names the city and changes it
        AppHarness.tap(home.findViewById(R.id.search_edittext));
        TextView city = home.findViewById(R.id.toolbar_change_city);
        assertEquals("Ciudad de Panamá, panamá", city.getText().toString());
        AppHarness.tap(city);
        Activity picker = AppHarness.follow(home).get();
        assertTrue(picker instanceof CambiarCiudadActivity);
        tapCity(picker, "San josé");
        assertEquals(2, new SessionCiudad(picker).getCiudadInstance().getId());

        Activity home2 = AppHarness.follow(picker).get();
        assertTrue(home2 instanceof HomeActivity2);
        assertTrue(AppHarness.waitFor(() -> feed(home2) != null && feed(home2).getChildCount() > 0));
        // The new city's id (2) is part of the path, so this counts only home reloads for San José
        // made after the change.
        assertTrue(StartErrorsTest.count(AppHarness.server(), "GET api/v2.0/2/degusta/home_sections", before) > 0);
        assertTrue(feed(home2).getChildCount() < panamaSections);
    }
}
