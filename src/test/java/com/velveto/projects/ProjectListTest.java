package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velveto.projects.host.Host;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 8: the project list MainActivity shows after the sign-in sync. */
public class ProjectListTest extends AppTestBase {

    /** The names in the shown list, in order (the list a fragment shows under its range buttons). */
    static List<String> rows(MainActivity main) {
        Host.step(Duration.ofMillis(300));
        View list = main.findViewById(R.id.fragment_primary_recyclerView);
        if (list == null) {
            list = main.findViewById(R.id.fragment_secondary_recyclerView);
        }
        RecyclerView recycler = (RecyclerView) list;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    @Test
    public void packagesInConfigTabsSortedByPriorityWithSyncInfo() {
        MainActivity main = signIn(MOBILE, PASSWORD);
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Primary", tabs.getTabAt(0).getText().toString());
        assertEquals("Secondary", tabs.getTabAt(1).getText().toString());
        // sortcriteria PRIORITY: CRITICAL, HIGH, HIGH, LOW; fewer than 30 packages give one A-Z range button.
        assertEquals(Arrays.asList("1. Alur tank", "2. Kota tank", "3. Ramapuram tank", "4. Peddacheruvu"), rows(main));
        assertEquals("A-Z", ((TextView) main.findViewById(R.id.fButton1)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fButton2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fButton3).getVisibility());

        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("1. Venkatapuram tank"), rows(main));

        // The refresh action view: nothing unsynced, the sync a few seconds ago.
        View refresh = main.findViewById(R.id.action_refresh);
        assertEquals(View.GONE, refresh.findViewById(R.id.refresh_image_un_sync_count).getVisibility());
        TextView age = refresh.findViewById(R.id.refresh_image_sync_time_info);
        assertEquals(View.VISIBLE, age.getVisibility());
        assertTrue(age.getText().toString(), age.getText().toString().matches("\\d{1,2}s"));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_txt_no_packages).getVisibility());
    }

    @Test
    public void userWithoutPackagesSeesNoPackagesText() {
        // The third user of stubs/data/users.json has no packages on the server.
        MainActivity main = signIn("9000000001", "pass33");
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_txt_no_packages).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sliding_tabs).getVisibility());
    }
}
