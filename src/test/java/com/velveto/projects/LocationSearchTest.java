/*
 * Opens the location search from the main menu, picks dropdown values, submits, and returns the
 * result to MainActivity. The search screen is built by the test from the started intent, so its
 * result code and intent are delivered with receiveResult. Choosing a mandal narrows the
 * panchayats and a panchayat narrows the tanks; the list then shows only the match. Submitting
 * with nothing chosen brings all four rows back.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.LocationSearch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: the location search from MainActivity's menu narrows its dropdowns and filters the list. */
public class LocationSearchTest extends AppTestBase {

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Reads every adapter entry, including the leading prompt such as "Mandal".
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add((String) spinner.getAdapter().getItem(i));
        }
        return items;
    }

    private static void choose(Spinner spinner, String item) {
        spinner.setSelection(items(spinner).indexOf(item));
        // The step lets the selection listener refill the dependent dropdown before the next read.
        Host.step(Duration.ofMillis(200));
    }

    /** Opens the search from the menu, lets chooser pick, submits and hands the result back to main. */
    private static void search(MainActivity main, java.util.function.Consumer<LocationSearch> chooser) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        LocationSearch search = Robolectric.buildActivity(LocationSearch.class, started).setup().get();
        // Lets the screen fill its first dropdown before the chooser reads it.
        Host.step(Duration.ofMillis(200));
        chooser.accept(search);
        search.findViewById(R.id.location_submit_button).performClick();
        ShadowActivity shadow = shadowOf(search);
        // Passing the same started intent lets MainActivity match the result to the request it
        // made.
        shadowOf(main).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void dropdownsNarrowSubmitFiltersAndNothingChosenShowsAll() {
        MainActivity main = signIn(MOBILE, PASSWORD);
        search(main, search -> {
            Spinner mandal = search.findViewById(R.id.spinner1);
            Spinner panchayat = search.findViewById(R.id.spinner2);
            Spinner tank = search.findViewById(R.id.spinner3);
            assertEquals(Arrays.asList("Mandal", "Gudur", "Kavali"), items(mandal));
            choose(mandal, "Gudur");
            assertEquals(Arrays.asList("Panchayat", "Alur", "Kota"), items(panchayat));
            choose(panchayat, "Kota");
            assertEquals(Arrays.asList("MI Tank", "Kota tank"), items(tank));
        });
        assertEquals(Arrays.asList("1. Kota tank"), ProjectListTest.rows(main));

        // An empty chooser leaves every dropdown on its prompt.
        search(main, search -> { });
        assertEquals(Arrays.asList("1. Alur tank", "2. Kota tank", "3. Ramapuram tank", "4. Peddacheruvu"),
                ProjectListTest.rows(main));
    }
}
