/*
 * Shows a list of ProjectModel entries in a RecyclerView, one projectname_textview row each. Each
 * row gets a running number, built from the start of the interval string plus the row position,
 * followed by the package name and, when present, a formatted last sync time. Tapping a row opens
 * ConfigurableProjectActivity with that row's model as an extra and a slide-in transition. The
 * project type is read once from shared preferences in the constructor and kept in a field.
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
import com.velveto.projects.ui.SecondaryFragment;
import com.velveto.projects.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SecondaryRecyclerViewAdapter extends RecyclerView.Adapter<SecondaryRecyclerViewAdapter.BackupAdapterViewHolder> {

    private static final String PROJECT_NAME = "Project: ";
    private List<ProjectModel> listProjectModel;
    private SecondaryFragment fragment;
    /**
     * The text before the first "-" must parse as an int; onBindViewHolder adds it to each row
     * position to number the rows.
     */
    String interval;
    private String type = "";

    /**
     * Calls fragment.getActivity() and uses the result at once, so the fragment must already be
     * attached to an activity when the adapter is built.
     */
    public SecondaryRecyclerViewAdapter(SecondaryFragment fragment, List<ProjectModel> listProjectModel, String interval) {
        this.listProjectModel = listProjectModel;
        this.fragment = fragment;
        this.interval = interval;
        SharedPreferences prefs = fragment.getActivity().getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // The type defaults to an empty string when no "project_type" entry exists, so the equals
        // checks in onBindViewHolder never see null.
        type = prefs.getString("project_type", "");
    }

    /**
     * Creates a new view for a form
     */

    @Override
    public BackupAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.projectname_textview, viewGroup, false);
        return new BackupAdapterViewHolder(view);
    }

    /**
     * Holds the name and sync-time views of one row and handles taps on the whole row view.
     */
    public class BackupAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView vBackupName;
        private TextView vBackupSyncTime;

        public BackupAdapterViewHolder(View view) {
            super(view);
            vBackupName = view.findViewById(R.id.txtName);
            vBackupSyncTime = view.findViewById(R.id.txtLastSync);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(fragment.getActivity(), ConfigurableProjectActivity.class);
            // getAdapterPosition gives the holder's current position, so the tap picks the model
            // now shown in that row.
            intent.putExtra("projectModel", listProjectModel.get(getAdapterPosition()));
            fragment.startActivity(intent);
            // Called after startActivity so the custom enter and exit animations replace the
            // default transition.
            fragment.getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    /**
     * binds the data from forms to the UI in a recyclerview
     *
     * @param viewHolder the view holder which binds UI elements to data
     * @param position   index of projectfrom list
     */
    @Override
    public void onBindViewHolder(BackupAdapterViewHolder viewHolder, int position) {
        ProjectModel thisProjectModel = listProjectModel.get(position);

        if (type.equals("TRANSMISSION")) {
            viewHolder.vBackupName.setText(thisProjectModel.projectName.trim() + " - " + thisProjectModel.packageName.trim());
        } else if (type.equals("SUBSTATION")) {
            viewHolder.vBackupName.setText(thisProjectModel.projectName.trim() + " - " + thisProjectModel.packageName.trim());
        } else if (type.equals("IRRIGATIONTYPE_1")) {
            viewHolder.vBackupName.setText(thisProjectModel.projectName.trim() + " - " + thisProjectModel.packageName.trim());
        } else if (type.equals("Minor Irrigation Tank")) {
            viewHolder.vBackupName.setText(thisProjectModel.packageName.trim());
        } else {
            viewHolder.vBackupName.setText("Program - " + thisProjectModel.projectName.trim());
        }

        // Applies to every type, so the row's final name text comes from this block.
        if (!TextUtils.isEmpty(thisProjectModel.packageName.trim())) {
            // Integer plus int is added before the string join, e.g. interval "11-20" and position
            // 2 give 11 + 2 = 13, shown as "13. " followed by the package name.
            viewHolder.vBackupName.setText(Integer.valueOf(interval.split("-")[0]) + position + ". " + thisProjectModel.packageName.trim());
            if (!TextUtils.isEmpty(Utils.checkNullability(thisProjectModel.lastSyncTime))) {
                viewHolder.vBackupSyncTime.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                // lastSyncTime is parsed as epoch milliseconds and formatted in the device's
                // default time zone, e.g. "Last Sync Time:05/03/2021 14:30".
                String date = format.format(new Date(Long.parseLong(thisProjectModel.lastSyncTime)));
                viewHolder.vBackupSyncTime.setText("Last Sync Time:" + date);
            } else {
                // Recycled rows keep the previous row's state, so the sync time must be hidden and
                // cleared here as well as shown in the other branch.
                viewHolder.vBackupSyncTime.setVisibility(View.GONE);
                viewHolder.vBackupSyncTime.setText("");
            }
        } else {
            // A row with a blank package name gets no text at all and no sync time.
            viewHolder.vBackupName.setText("");
            viewHolder.vBackupSyncTime.setVisibility(View.GONE);
        }
    }

    /**
     * returns number of items in the list projects
     *
     * @return sizeofprojects
     */
    @Override
    public int getItemCount() {
        return listProjectModel.size();
    }

}
