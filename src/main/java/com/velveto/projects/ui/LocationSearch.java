/*
 * Lets the user narrow projects by up to three cascading location levels and returns the choice to
 * the calling activity as a result. The keys and labels for the levels come from the first form's
 * search list in the dynamic-field JSON. The candidate values come from the header entries of
 * projects loaded from the local database. Spinner 1 lists the distinct first-level values, and
 * each selection fills the next spinner with values from projects whose header matches it,
 * resetting the spinners below. The selected values and the per-level flags live in fields that
 * the submit handler reads to build the result bundle.
 */
package com.velveto.projects.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velveto.projects.AndraGovernmentApp;
import com.velveto.projects.MainActivity;
import com.velveto.projects.R;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.dynamicfiedsmodels.DynamicFieldModel;
import com.velveto.projects.dynamicfiedsmodels.Header;
import com.velveto.projects.dynamicfiedsmodels.Search;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.util.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Listens to all three spinners itself, and onItemSelected tells them apart by view id.
 */
public class LocationSearch extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Projects chosen by setData, which setList scans again for every later level. It starts
     * empty, so an unmatched priORsec leaves every spinner showing only its label.
     */
    private ArrayList<ProjectModel> projectModels = new ArrayList<>();
    /**
     * Distinct first-level values. setAdapter sorts this list in place and inserts the label at
     * index 0, so it must stay a mutable list.
     */
    private ArrayList<String> mandalList;
    private Spinner dropDownView1, dropDownView2, dropDownView3;
    /**
     * Selected values per level, where the 3 suffix is the first spinner, the 1 suffix is the
     * third, and null means no choice. The dyn_wsname fields are the header keys and the dyn_value
     * fields are the labels, both filled by setDynField.
     */
    private String wsname3 = null, wsname2 = null, wsname1 = null, dyn_wsname3, dyn_wsname2, dyn_wsname1, dyn_value3, dyn_value2, dyn_value1;
    /**
     * priORsec picks which project set is loaded, and tab is read from the extras only when
     * priORsec is 3.
     */
    private int priORsec, tab;
    /**
     * Tracks whether a real value, not the prompt, is chosen on each spinner. A choice on one
     * level clears the flags of the levels below it.
     */
    private boolean isSp1Clicked = false, isSp2Clicked = false, isSp3Clicked = false;
    private SharedPreferences sharedPreferences;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initializeComponents();
    }

    private void initializeComponents() {
        sharedPreferences = getSharedPreferences("pref_user", MODE_PRIVATE);
        dbHelper = ((AndraGovernmentApp) getApplicationContext()).getDatabaseHelper();
        // getExtras() returns null when the launching intent carries no extras, and the next line
        // would then throw, so callers must pass PRIorSEC.
        Bundle intentBundle = getIntent().getExtras();
        priORsec = intentBundle.getInt("PRIorSEC");
        if (priORsec == 3) {
            tab = intentBundle.getInt("index");
        }
        //fetch reference for drop down menu
        dropDownView1 = findViewById(R.id.spinner1);
        dropDownView1.setOnItemSelectedListener(this);
        dropDownView2 = findViewById(R.id.spinner2);
        dropDownView2.setOnItemSelectedListener(this);
        dropDownView3 = findViewById(R.id.spinner3);
        dropDownView3.setOnItemSelectedListener(this);
        //initialize list for drop down
        mandalList = new ArrayList<>();
        Button button = findViewById(R.id.location_submit_button);
        // setDynField has to run before setDropdownAdapter and setData, because both read the dyn_
        // fields it fills.
        setDynField();
        setDropdownAdapter();
        setData();


        button.setOnClickListener(new View.OnClickListener() {
            // Created once together with the listener; the extras are added to it on the click
            // that finishes the activity.
            Bundle mBundle = new Bundle();

            @Override
            public void onClick(View view) {
                if (isSp1Clicked) {
                    // The dropdown key names the deepest chosen level. Spinner 1 alone gives
                    // dyn_wsname3, spinners 1 and 2 give dyn_wsname2, and any choice on spinner 3
                    // gives dyn_wsname1.
                    if (!isSp2Clicked && !isSp3Clicked) {
                        mBundle.putString("dropdown", dyn_wsname3);
                    } else if (isSp2Clicked && !isSp3Clicked) {
                        mBundle.putString("dropdown", dyn_wsname2);
                    } else {
                        mBundle.putString("dropdown", dyn_wsname1);
                    }
                    Intent intent = new Intent(LocationSearch.this, MainActivity.class);
                    // Each chosen value goes under its own header key. wsname3 is non-null
                    // whenever isSp1Clicked is set, while the lower levels are added only when
                    // non-null.
                    mBundle.putString(dyn_wsname3, wsname3);
                    if (wsname2 != null) {
                        mBundle.putString(dyn_wsname2, wsname2);
                    }
                    if (wsname1 != null) {
                        mBundle.putString(dyn_wsname1, wsname1);
                    }
                    mBundle.putBoolean("coming_from_location_search", true);
                    intent.putExtras(mBundle);
                    Log.e("Bundle",mBundle.toString());
                    // Hands the bundle back to the caller under LOCATIONSEARCH_CODE.
                    setResult(Constants.LOCATIONSEARCH_CODE, intent);
                    finish();
                } else {
                    Intent intent = new Intent(LocationSearch.this, MainActivity.class);
                    setResult(Constants.LOCATIONSEARCH_CODE_ALL, intent);
                    finish();
                }

            }
        });
    }

    private void setDynField() {
        SharedPreferences preferences = getSharedPreferences("pref_user", MODE_PRIVATE);
        // An empty or missing preference makes fromJson return null, and the next line then
        // throws. The stored JSON must hold a first form whose search list has at least three
        // entries, or get(2) throws.
        String dynamicFieldJson = preferences.getString("pref_user_dynamic_field_json", "");
        DynamicFieldModel dynamicFieldModel = new Gson().fromJson(dynamicFieldJson, DynamicFieldModel.class);
        ArrayList<Search> search = dynamicFieldModel.content.forms.form.get(0).search;
        // Search entry 0 drives spinner 1, entry 1 drives spinner 2 and entry 2 drives spinner 3,
        // which is why the suffixes run 3, 2, 1.
        dyn_wsname3 = search.get(0).wsname;
        dyn_value3 = search.get(0).label;
        dyn_wsname2 = search.get(1).wsname;
        dyn_value2 = search.get(1).label;
        dyn_wsname1 = search.get(2).wsname;
        dyn_value1 = search.get(2).label;
    }

    //initialize first drop down
    private void setData() {
        // The HashSet drops duplicates, so a value shared by many projects appears once. Its order
        // is arbitrary until setAdapter sorts it.
        HashSet<String> hashSet = new HashSet<>();
        String mobileNumber;
        mobileNumber = sharedPreferences.getString("mobile_number", "");

        //prepare list from list of datasets as per priority and index of tab
        if (priORsec == 3) {
            if (tab == 0) {
                projectModels = dbHelper.getAllProjects(mobileNumber, "0");
            } else {
                projectModels = dbHelper.getAllProjects(mobileNumber, "1");
            }
        } else if (priORsec == 2) {
            projectModels = dbHelper.getAllProjects(mobileNumber, "1");
        } else if (priORsec == 1) {
            projectModels = dbHelper.getAllProjects(mobileNumber, "0");
        }


        // With no projects, spinner 1 keeps the single label set by setDropdownAdapter.
        if (projectModels.size() != 0) {
            for (ProjectModel project : projectModels)
                for (Header header : project.headerArrayList) {
                    if (header.wsname.equals(dyn_wsname3)) {
                        hashSet.add(header.value);
                    }
                }
            mandalList.addAll(hashSet);
            setAdapter(dropDownView1, dyn_wsname3, mandalList);
        }
    }

    //prepare lists for second or third drop down
    private void setList(String selectedItem, String selectedItemvalue, String prepareItem) {
        // selectedItemvalue is the header key of the parent level and selectedItem is its chosen
        // value. prepareItem is the key whose values are gathered.
        HashSet<String> hashSet = new HashSet<>();
        ArrayList<String> arrayList = new ArrayList<>();
        int temp = 0;
        //loop through the projects
        if (projectModels.size() != 0) {
            for (ProjectModel project : projectModels) {
                // temp ends as -1 only when some header matches both the key and the value.
                // Otherwise it just counts headers, never goes negative, and the project is
                // skipped.
                temp = 0;
                //loop through headers of corresponding project
                for (Header header : project.headerArrayList) {
                    if (header.wsname.equals(selectedItemvalue) && header.value.equals(selectedItem)) {
                        temp = -1;
                        break;
                    }
                    temp++;
                }
                //after selected value is matched in corresponding project
                if (temp != -1) continue;
                // Example: with parent key K3 chosen as "A", a project holding (K3, "A") and (K2,
                // "X") adds "X", while one holding (K3, "B") adds nothing. Only the parent level
                // is matched, not the levels above it.
                for (Header header : project.headerArrayList) {
                    //add to hash set which in turn will avoid duplicates
                    if (header.wsname.equals(prepareItem)) {
                        hashSet.add(header.value);
                    }
                }
            }
        }
        //add hash set to arraylist for using with adapter
        arrayList.addAll(hashSet);
        // Gathering the second-level key fills spinner 2, and any other key fills spinner 3.
        if (prepareItem.equals(dyn_wsname2)) {
            setAdapter(dropDownView2, dyn_wsname2, arrayList);
        } else {
            //if third drop down
            setAdapter(dropDownView3, dyn_wsname1, arrayList);
        }
    }

    //set default values for all drop down
    private void setDropdownAdapter() {
        // Each spinner starts with only its label, so nothing else can be picked before data
        // arrives.
        setDefaultAdapter(dropDownView1, dyn_value3);
        setDefaultAdapter(dropDownView2, dyn_value2);
        setDefaultAdapter(dropDownView3, dyn_value1);
    }

    //set default adapter
    public void setDefaultAdapter(Spinner spinner, String value) {

        if (spinner == null) return;

        // A null label becomes an empty string, so the spinner shows a blank item.
        if (value == null)
            value = "";
        // singletonList is immutable, which holds up here because this adapter never adds items.
        ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_item, Collections.singletonList(value)) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View rowView = super.getDropDownView(position, convertView, parent);
                        TextView view = (TextView) rowView;
                        // Sets the text colour of the dropdown rows only; the closed spinner keeps
                        // the spinner_item layout as it is.
                        view.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));
                        return rowView;
                    }
                };

        spinner.setAdapter(spinnerAdapter);
    }

    //initialize adapter
    public void setAdapter(Spinner spinner, String wsname, List<String> list) {

        //sort the items, nulls last
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Nulls sort last and the rest sort case-insensitively, so ["b", null, "A"]
                // becomes ["A", "b", null].
                if (s1 == null && s2 == null) return 0;
                if (s1 == null) return 1;
                if (s2 == null) return -1;
                return s1.compareToIgnoreCase(s2);
            }
        });

        // Adds the matching level's label at index 0 after sorting, so the label stays first; the
        // example becomes [label, "A", "b", null]. This needs a mutable list, and an unknown
        // wsname adds no label.
        if (wsname.equals(dyn_wsname3)) {
            list.add(0, dyn_value3);
        } else if (wsname.equals(dyn_wsname2)) {
            list.add(0, dyn_value2);
        } else if (wsname.equals(dyn_wsname1)) {
            list.add(0, dyn_value1);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View rowView = super.getDropDownView(position, convertView, parent);
                TextView view = (TextView) rowView;
                view.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorText));

                // Rows alternate colour by position, so label row 0 takes colorEven and the first
                // value takes colorOdd.
                if (position % 2 == 1) {
                    view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorOdd));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorEven));
                }
                return rowView;
            }
        };

        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner1:
                // A new first-level choice invalidates both lower levels: their flags clear and
                // their spinners reset to the label.
                isSp1Clicked = true;
                isSp2Clicked = false;
                isSp3Clicked = false;
                setDefaultAdapter(dropDownView2, dyn_value2);
                setDefaultAdapter(dropDownView3, dyn_value1);
                wsname3 = (String) parent.getSelectedItem();
                // Picking text equal to the mandal_prompt string counts as no choice. The value
                // clears and the flag drops, so submit treats spinner 1 as unset.
                if (wsname3.equals(getApplicationContext().getString(R.string.mandal_prompt))) {
                    wsname3 = null;
                    isSp1Clicked = false;
                } else {
                    setList(wsname3, dyn_wsname3, dyn_wsname2);
                }
                break;

            case R.id.spinner2:
                // Spinner 2 clears only the level below it, so spinner 1's choice stays.
                isSp2Clicked = true;
                isSp3Clicked = false;
                setDefaultAdapter(dropDownView3, dyn_value1);
                wsname2 = (String) parent.getSelectedItem();
                if (wsname2.equals(getApplicationContext().getString(R.string.panchayat_prompt))) {
                    wsname2 = null;
                    isSp2Clicked = false;
                } else {
                    // Fills spinner 3 by filtering on the spinner 2 value alone.
                    setList(wsname2, dyn_wsname2, dyn_wsname1);
                }
                break;

            case R.id.spinner3:
                // Spinner 3 is the last level, so a choice here only records the value.
                isSp3Clicked = true;
                wsname1 = (String) parent.getSelectedItem();
                if (wsname1.equals(getApplicationContext().getString(R.string.mitank_prompt))) {
                    wsname1 = null;
                    isSp3Clicked = false;
                }
                break;
        }
    }

    /**
     * Leaves the current selections and flags untouched.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
