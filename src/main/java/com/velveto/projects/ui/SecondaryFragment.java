package com.velveto.projects.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velveto.projects.MainActivity;
import com.velveto.projects.R;
import com.velveto.projects.adapter.SecondaryRecyclerViewAdapter;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.util.ListFilter;
import com.velveto.projects.util.SimpleDividerItemDecoration;

import java.util.ArrayList;

/**
 * A {@link androidx.fragment.app.Fragment} subclass.
 */
public class SecondaryFragment extends Fragment implements View.OnClickListener {
    /**
     * This variable refers to Fragment View
     */
    View listView;

    /**
     * This variable refers to object of ListFilter class
     */
    ListFilter listFilter = new ListFilter();

    /**
     * This array of buttons refers to the filter buttons present on the layout
     */
    Button[] fButton = new Button[3];

    /**
     * This variable refers string array which stores the interval string
     * of the range belonging to each filter button
     */
    String[] interval = new String[3];

    /**
     * This method is trigger when fragment is called. In this method
     * local variables are initialized, component initialization takes
     * place
     *
     * @param savedInstanceState this parameter receives the instance state of activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This is overriding Fragment lifecycle method for to ovveride the lifecycle
     * callbacks events
     *
     * @param inflater           this parameter refers to the class instance for inflating views
     * @param container          this parameter refers the container of the fragment
     * @param savedInstanceState this parameter receives the instance state of fragment
     * @return this method returns the root view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting up ContentView of the particular fragment
        View view = inflater.inflate(R.layout.fragment_secondary, container, false);

        // Assigning the View
        listView = view;
        ArrayList<ProjectModel> projectModels;

        // Getting the back up of the original data
        projectModels = ((MainActivity) getActivity()).getBackupProjectModels();
        listFilter.countWords(projectModels);

        // Mapping buttons of the layout with the button array
        fButton[0] = view.findViewById(R.id.fButton1);
        fButton[1] = view.findViewById(R.id.fButton2);
        fButton[2] = view.findViewById(R.id.fButton3);

        // Storing the interval string
        interval = listFilter.findRange(projectModels, fButton);

        // Adding the listener to the buttons
        fButton[0].setOnClickListener(this);
        fButton[1].setOnClickListener(this);
        fButton[2].setOnClickListener(this);

        // Initializing the secondary view
        initializeComponents(view, 1);

        // Activating the first button
        listFilter.activeButton(1, fButton);

        // returning the view
        return view;
    }

    /**
     * This method is to initialize the components of the layout
     *
     * @param view  this parameter refers to the view of the fragment
     * @param buttonIndex this parameter refers to the button count which is clicked on the user interface
     */
    private void initializeComponents(View view, int buttonIndex) {
        ArrayList<ProjectModel> projectModels;

        // Getting the list for processing
        projectModels = ((MainActivity) getActivity()).getBackupProjectModels();

        // Creating a dummy model for processing
        ArrayList<ProjectModel> lastModels = new ArrayList<>();

        // Collecting the recycler view from the layout
        RecyclerView recyclerView = view.findViewById(R.id.fragment_secondary_recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mManager = new LinearLayoutManager(getContext());
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mManager);

        // Cleaning the data for drawing the table
        lastModels = listFilter.prepareDataList(projectModels, buttonIndex, fButton);

        // Adding the prepared data to adapter for rows
        SecondaryRecyclerViewAdapter recyclerViewAdapter = new SecondaryRecyclerViewAdapter(this, lastModels, interval[buttonIndex - 1]);
        recyclerView.setAdapter(recyclerViewAdapter);

        // Setting the layout manager and the row dividers
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // the same RecyclerView is reused on every button click, so add the divider only once
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        }
    }

    /**
     * This method is used to deal with onClick event of various component
     * present on the interface
     *
     * @param v this parameter refers to the view present in the application
     */
    @Override
    public void onClick(View v) {

        // Switch case for checking the Id of the view clicked. If the case matches
        // The procedure continues else the case fails.
        switch (v.getId()) {
            case R.id.fButton1:
                // Activating the clicked button
                listFilter.activeButton(1, fButton);
                // Reloading the list
                initializeComponents(listView, 1);
                // Switch case break
                break;
            case R.id.fButton2:
                // Activating the clicked button
                listFilter.activeButton(2, fButton);
                // Reloading the list
                initializeComponents(listView, 2);
                // Switch case  break
                break;
            case R.id.fButton3:
                // Activating the clicked button
                listFilter.activeButton(3, fButton);
                // Reloading the list
                initializeComponents(listView, 3);
                // Switch case  break
                break;
        }
    }
}
