/*
 * RecyclerView adapter shows ProjectModel entries as one text row each and opens
 * ConfigurableProjectActivity with the tapped model. The constructor reads a project type once
 * from the "pref_user" shared preferences to choose the label format. The number before each
 * package name is offset by the start of the interval string. The fragment has to be attached to
 * an activity both when the adapter is built and when a row is tapped, because both steps call
 * getActivity().
 */
package com.velveto.projects.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velveto.projects.R;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.ui.ConfigurableProjectActivity;
import com.velveto.projects.ui.PrimaryFragment;
import com.velveto.projects.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PrimaryRecyclerViewAdapter extends RecyclerView.Adapter<PrimaryRecyclerViewAdapter.PrimaryAdapterViewHolder> {

    private List<ProjectModel> listProjectModels;
    private PrimaryFragment fragment;
    int tabNum;
    private String type = "";
    String interval;

    public PrimaryRecyclerViewAdapter(PrimaryFragment fragment, List<ProjectModel> listProjectModels, int tabNum, String interval) {
        this.listProjectModels = listProjectModels;
        this.fragment = fragment;
        this.tabNum = tabNum;
        String projectTypeKey = "project_type";
        this.interval = interval;
        SharedPreferences preferences = fragment.getActivity().getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // A missing key gives an empty type, which falls through to the default label branch.
        type = preferences.getString(projectTypeKey, "");
    }

    @Override
    public PrimaryAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.projectname_textview, parent, false);
        return new PrimaryAdapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PrimaryAdapterViewHolder mPViewHolder, int position) {
        ProjectModel mCurrent = listProjectModels.get(position);

        // The label format depends on the stored type: project and package for three types,
        // package only for "Minor Irrigation Tank", and a "Program" prefix plus sync time for any
        // other type.
        if (type.equals("IRRIGATIONTYPE_1") || type.equals("TRANSMISSION") || type.equals("SUBSTATION")) {
            mPViewHolder.vProjectName.setText(mCurrent.projectName.trim() + " - " + mCurrent.packageName.trim());
        } else if (type.equals("Minor Irrigation Tank")) {
            mPViewHolder.vProjectName.setText(mCurrent.packageName.trim());
        } else {
            mPViewHolder.vProjectName.setText("Program" + " - " + mCurrent.projectName.trim());
            // lastSyncTime holds epoch milliseconds as a string; Long.parseLong turns it into a
            // Date, which is shown in the dd/MM/yyyy HH:mm pattern.
            if (!TextUtils.isEmpty(Utils.checkNullability(mCurrent.lastSyncTime))) {
                mPViewHolder.vProjectSyncTime.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date resultdate = new Date(Long.parseLong(mCurrent.lastSyncTime));
                String newSync = sdf.format(resultdate);
                mPViewHolder.vProjectSyncTime.setText("Last Sync Time:" + newSync);
            } else {
                mPViewHolder.vProjectSyncTime.setVisibility(View.GONE);
                mPViewHolder.vProjectSyncTime.setText("");
            }

        }
        // When the package name is not blank, this text replaces the label set above. Integer plus
        // int adds before the string joins, so interval "11-20" at position 2 gives "13. "
        // followed by the package name.
        if (!TextUtils.isEmpty(mCurrent.packageName.trim())) {
            mPViewHolder.vProjectName.setText(Integer.valueOf(interval.split("-")[0]) + position + ". " + mCurrent.packageName.trim());
        } else {
            // A blank package name clears the label, whatever branch ran above.
            mPViewHolder.vProjectName.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return listProjectModels.size();
    }


    public class PrimaryAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView vProjectName;
        protected TextView vProjectSyncTime;

        public PrimaryAdapterViewHolder(View v) {
            super(v);
            vProjectName = v.findViewById(R.id.txtName);
            vProjectSyncTime = v.findViewById(R.id.txtLastSync);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(fragment.getActivity(), ConfigurableProjectActivity.class);
            // The model is looked up by the position at tap time, and the new screen slides in
            // from the right as the list slides out to the left.
            intent.putExtra("projectModel", listProjectModels.get(getAdapterPosition()));
            fragment.startActivity(intent);
            fragment.getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);
        }
    }
}
