/*
 * Groups ProjectModel entries by the first letter of packageName into up to three tabs of similar
 * size, labels the tab buttons with letter ranges, and filters the list for a chosen tab.
 * countWords must run first: it fills the per-letter counts in freq and records in special_char_at
 * the indices of entries not starting with A–Z, and findRange and prepareDataList both read that
 * state. The state only grows, so counting twice on one instance doubles every count. activeButton
 * tints the button for the selected tab.
 */
package com.velveto.projects.util;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velveto.projects.model.ProjectModel;

import java.util.ArrayList;

public class ListFilter {

    /**
     * freq[0] counts names starting with A and freq[25] those starting with Z, after trimming and
     * upper-casing.
     */
    int[] freq = new int[26];
    ArrayList<Integer> special_char_at =new ArrayList<>();


    int minRequiredForSplit = 30;

    public void countWords(ArrayList<ProjectModel> projectModelList) {
        for (ProjectModel projectModel : projectModelList) {
            try {
                int ascii = projectModel.packageName.trim().toUpperCase().charAt(0);
                if (ascii >= 65 && ascii <= 90) {
                    freq[ascii - 65] += 1;
                }else {
                    // indexOf returns the first matching position, so two entries that compare
                    // equal record the same index twice.
                    special_char_at.add(projectModelList.indexOf(projectModel));
                }
            } catch (Exception e) {
                // A null or empty packageName throws here and is counted in neither freq nor
                // special_char_at.
                e.printStackTrace();
            }
        }

    }

    // Splits the list into up to three alphabetical ranges and labels the tab buttons accordingly.
    public String[] findRange(ArrayList<ProjectModel> projectModelList, Button[] tabButtonList) {

        String[] ranges = new String[3];

        // Lists with fewer than 30 entries skip splitting and get a single A-Z tab.
        if (projectModelList.size() >= minRequiredForSplit) {

            int total = projectModelList.size();
            // Ceiling of total / 3: 31 entries give (31 + 2) / 3 = 11.
            int slot_range = (total + 2) / 3;

            int sum = 0;
            // Entries outside A–Z count toward the first slot, matching prepareDataList, which
            // puts them in tab 1.
            if (special_char_at.size() > 0) {

                sum = sum + special_char_at.size();
            }
            int index = 0;
            int range = 0;
            int prev_limit = 0;

            // A slot closes as soon as the running sum passes slot_range, including the letter
            // that passed it: with 30 entries slot_range is 10, and A=6, B=5 give 11, so tab 0
            // becomes "A-B" covering positions "1-11".
            for (int i = 0; i < 26; i++) {
                sum = sum + freq[i];
                // After two slots close, the third covers prev_limit to Z; range then holds the
                // entries of the first two slots, and if that is all of them the third button is
                // hidden.
                if (index == 2) {
                    if (range == projectModelList.size()) {
                        tabButtonList[2].setVisibility(View.GONE);
                        setWeight(tabButtonList[0], 1.5f);
                        setWeight(tabButtonList[1], 1.5f);
                        setWeight(tabButtonList[2], 0f);
                    } else {
                        // Ranges are 1-based inclusive positions; continuing the example with a
                        // second slot of 11, this gives "23-30".
                        ranges[index] = Integer.toString(range + 1) + "-" + Integer.toString(projectModelList.size());

                        tabButtonList[2].setText(String.valueOf(
                                (char) ( prev_limit + 'A') + "-" + String.valueOf('Z')));
                    }
                    break;
                }
                if (sum > slot_range) {

                    ranges[index] = Integer.toString(range + 1) + "-";
                    range += sum;
                    ranges[index] = ranges[index] + Integer.toString(range);


                    tabButtonList[index].setText(String.valueOf(
                            (char) ( prev_limit + 'A') + "-" + String.valueOf((char) (i +'A'))));
                    prev_limit=i+1;
                    index++;
                    sum = 0;
                }

            }
            // If only one slot closed, its range is widened to the whole list and a single A-Z tab
            // is shown.
            if (index == 1) {

                ranges[0] = "1-" + Integer.toString(projectModelList.size());

                tabButtonList[0].setText("A-Z");
                tabButtonList[1].setVisibility(View.GONE);
                tabButtonList[2].setVisibility(View.GONE);

                setWeight(tabButtonList[0], 3f);
                setWeight(tabButtonList[1], 0f);
                setWeight(tabButtonList[2], 0f);
            }

        } else {
            ranges[0] = "1-" + Integer.toString(projectModelList.size());
            tabButtonList[0].setText("A-Z");
            tabButtonList[1].setVisibility(View.GONE);
            tabButtonList[2].setVisibility(View.GONE);
        }

        return ranges;

    }

    /**
     * Replaces the button's layout params; the weights set in findRange add up to 3 in each case
     * (1.5 + 1.5 + 0, or 3 + 0 + 0).
     */
    private void setWeight(View view, float val) {
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                val));
    }

    /**
     * Position 0 returns the given list itself; positions 1–3 read the label of button position -
     * 1, such as "A-K", and use its first and third characters as inclusive letter bounds.
     */
    public ArrayList<ProjectModel> prepareDataList(ArrayList<ProjectModel> projectModelList, int position, Button tabButtonList[]) {
        ArrayList<ProjectModel> projectModelArrayList = new ArrayList<>();
        if (position == 0) {

            return projectModelList;
        } else {
         try {
            String letterRange = (String) tabButtonList[position - 1].getText();

                // Entries outside A–Z go only into the first tab, ahead of the lettered entries.
                if (special_char_at.size()>0 && position==1)
                {
                    for (int i=0;i<special_char_at.size();i++)
                        projectModelArrayList.add(projectModelList.get(special_char_at.get(i)));
                }

            for (ProjectModel projectModel : projectModelList) {

                // Trimmed as countWords does; an empty or null name, counted nowhere, is skipped.
                String name = projectModel.packageName == null ? "" : projectModel.packageName.trim().toUpperCase();
                if (!name.isEmpty() && name.charAt(0) >= letterRange.charAt(0) && name.charAt(0) <= letterRange.charAt(2)) {
                    projectModelArrayList.add(projectModel);
                }
            }

         }catch (Exception ex)
         {
             // Any exception ends filtering and returns the entries collected up to that point.
             ex.printStackTrace();
         }
        }
        return projectModelArrayList;
    }

    /**
     * Positions 1–3 tint the matching button with the highlight color and the other two with
     * opaque white, which under MULTIPLY leaves their backgrounds unchanged; any other position
     * changes nothing.
     */
    public void activeButton(int position, Button[] indicatorButtonList) {
        switch (position) {
            case 1:
                indicatorButtonList[0].getBackground().setColorFilter(0x6DCAECFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                indicatorButtonList[1].getBackground().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                indicatorButtonList[2].getBackground().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                break;
            case 2:
                indicatorButtonList[0].getBackground().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                indicatorButtonList[1].getBackground().setColorFilter(0x6DCAECFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                indicatorButtonList[2].getBackground().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                break;
            case 3:
                indicatorButtonList[0].getBackground().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                indicatorButtonList[1].getBackground().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                indicatorButtonList[2].getBackground().setColorFilter(0x6DCAECFF, android.graphics.PorterDuff.Mode.MULTIPLY);
                break;
        }


    }
}
