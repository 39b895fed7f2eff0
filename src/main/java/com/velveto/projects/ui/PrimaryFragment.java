/*
 * Shows MainActivity's project list in a RecyclerView, filtered by one of three buttons.
 * ListFilter first counts over the projects and computes one interval per button. It then filters
 * the list for whichever button is active and highlights that button. Clicking a button records
 * its 1-based index and rebuilds the adapter on the same root view.
 */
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
import com.velveto.projects.adapter.PrimaryRecyclerViewAdapter;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.util.ListFilter;
import com.velveto.projects.util.SimpleDividerItemDecoration;

import java.util.ArrayList;

public class PrimaryFragment extends Fragment implements View.OnClickListener{

	/**
	 * Root view kept so that click handlers can rebuild the list on it.
	 */
	View listView;

	ListFilter listFilter = new ListFilter();

	/**
	 * Filter buttons, where button index n is stored at fButton[n-1].
	 */
	Button[] fButton = new Button[3];

	/**
	 * Filled by findRange. The adapter gets interval[index-1] for the active button, so the array
	 * needs an entry for each button.
	 */
	String[] interval = new String[3];

	/**
	 * 1-based index of the active button. It is kept across clicks and used when the view is
	 * created.
	 */
	int defButtonIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView= inflater.inflate(R.layout.fragment_primary, container, false);
		listView = rootView;
		ArrayList<ProjectModel>  projectModels = ((MainActivity)getActivity()).getProjectModels();
		// countWords runs before findRange, and both read the same projects.
		listFilter.countWords(projectModels);
		fButton[0] = rootView.findViewById(R.id.fButton1);
		fButton[1] = rootView.findViewById(R.id.fButton2);
		fButton[2] = rootView.findViewById(R.id.fButton3);
		interval = listFilter.findRange(projectModels, fButton);
		fButton[0].setOnClickListener(this);
		fButton[1].setOnClickListener(this);
		fButton[2].setOnClickListener(this);
		initializeComponents(rootView, defButtonIndex);
		listFilter.activeButton(defButtonIndex, fButton);
		return rootView;
    }

	private void initializeComponents(View rootView, int buttonIndex)
	{
		ArrayList<ProjectModel> projectModels = ((MainActivity)getActivity()).getProjectModels();
		ArrayList<ProjectModel> dataList;
		RecyclerView recyclerView = rootView.findViewById(R.id.fragment_primary_recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		dataList = listFilter.prepareDataList(projectModels, buttonIndex, fButton);
		// The adapter receives the filtered list together with the button index and the interval
		// that button stands for.
		PrimaryRecyclerViewAdapter listAdapter = new PrimaryRecyclerViewAdapter(this, dataList, buttonIndex, interval[buttonIndex-1]);
		recyclerView.setAdapter(listAdapter);
		// Replaces the vertical manager set above with a new default one, which is also vertical.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// the same RecyclerView is reused on every button click, so add the divider only once
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(
					new SimpleDividerItemDecoration(getActivity()));
		}
	}

    @Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.fButton1:
				defButtonIndex = 1;
				listFilter.activeButton(1, fButton);
				// Each click rebuilds the adapter from MainActivity's current project list.
				initializeComponents(listView, 1);
				break;
			case R.id.fButton2:
				defButtonIndex = 2;
				listFilter.activeButton(2, fButton);
				initializeComponents(listView, 2);
				break;
			case R.id.fButton3:
				defButtonIndex = 3;
				listFilter.activeButton(3, fButton);
				initializeComponents(listView, 3);
		}

	}
}
