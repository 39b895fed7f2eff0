/*
 * RecyclerView adapter lists the issues of a Details object, one row per issue, with its name from
 * the parallel newIssuesNames list, its description, up to three thumbnails and a resolved
 * checkbox. The two resolution flags decide whether the arrow to the detail screen appears, and
 * they are passed on to that screen. The screen is started for a result through the hosting
 * ExistingIssueActivity. Rows edit the shared details.issues list in place: the checkbox writes
 * isResolved and fills empty picture fields, and updateItem replaces an issue and rebinds its row.
 */
package com.velveto.projects.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.velveto.projects.R;
import com.velveto.projects.fonts.RobotoTextView;
import com.velveto.projects.projectmodel.Details;
import com.velveto.projects.projectmodel.Issue;
import com.velveto.projects.ui.ExistingIssueActivity;
import com.velveto.projects.ui.ExistingIssueDetailActivity;
import com.velveto.projects.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ExistingIssuesAdapter extends RecyclerView.Adapter<ExistingIssuesAdapter.ExistingIssueViewHolder> {

    private OnItemClickListener onItemClickListener;
    private final ExistingIssueActivity context;
    private ArrayList<String> newIssuesNames;
    /**
     * This object is shared with the caller and handed to the click listener; the adapter changes
     * its issues list directly.
     */
    private Details details;

    private boolean isDescResolution;
    private boolean isPictureResolution;

    public ExistingIssuesAdapter(ExistingIssueActivity context, Details details, ArrayList<String> newIssuesNames, boolean isDescResolution, boolean isPictureResolution) {
        this.details = details;
        this.newIssuesNames = newIssuesNames;
        this.context = context;
        this.isDescResolution = isDescResolution;
        this.isPictureResolution = isPictureResolution;
    }

    @Override
    public ExistingIssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.existing_issue_adapter_item, parent, false);
        return new ExistingIssueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExistingIssueViewHolder holder, int position) {
        Issue mCurrent = details.issues.get(position);

        // All three image views are removed and re-added in fixed order, because the empty-slot
        // steps below may have reordered them on an earlier bind of this recycled holder.
        holder.llOldImages.removeAllViews();
        holder.llOldImages.addView(holder.image1);
        holder.llOldImages.addView(holder.image2);
        holder.llOldImages.addView(holder.image3);

        // check the resolution requested type
        if (!isDescResolution && !isPictureResolution) {
            holder.imageGoNext.setVisibility(View.GONE);
        } else if (!isDescResolution) {
            holder.imageGoNext.setVisibility(View.GONE);
        } else {
            holder.imageGoNext.setVisibility(View.VISIBLE);
        }

        // A set picture id is shown from its thumbnail file, falling back to the camera icon when
        // that file does not exist on disk.
        if (!TextUtils.isEmpty(mCurrent.pics.pic1)) {
            File file = Utils.getThumbnailFileFromUUID(mCurrent.pics.pic1, context);
            holder.image1.setVisibility(View.VISIBLE);
            if (file.exists()) {
                holder.image1.setImageURI(Uri.fromFile(file));
            } else {
                holder.image1.setImageResource(R.drawable.ic_image_camera_alt);
            }

        } else {
            // An empty slot is moved to the end of the row and made invisible, so it still takes
            // up space. With pic1 empty and pic2 and pic3 set, the order becomes image2, image3,
            // image1.
            holder.llOldImages.removeView(holder.image1);
            holder.llOldImages.addView(holder.image1);
            holder.image1.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(mCurrent.pics.pic2)) {
            File file = Utils.getThumbnailFileFromUUID(mCurrent.pics.pic2, context);
            holder.image2.setVisibility(View.VISIBLE);
            if (file.exists()) {
                holder.image2.setImageURI(Uri.fromFile(file));
            } else {
                holder.image2.setImageResource(R.drawable.ic_image_camera_alt);
            }

        } else {
            holder.llOldImages.removeView(holder.image2);
            holder.llOldImages.addView(holder.image2);
            holder.image2.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(mCurrent.pics.pic3)) {
            File file = Utils.getThumbnailFileFromUUID(mCurrent.pics.pic3, context);
            holder.image3.setVisibility(View.VISIBLE);
            if (file.exists()) {
                holder.image3.setImageURI(Uri.fromFile(file));
            } else {
                holder.image3.setImageResource(R.drawable.ic_image_camera_alt);
            }

        } else {
            holder.llOldImages.removeView(holder.image3);
            holder.llOldImages.addView(holder.image3);
            holder.image3.setVisibility(View.INVISIBLE);
        }

        // newIssuesNames is read at the same position as details.issues, so it needs at least as
        // many entries.
        holder.titleDescription.setText(newIssuesNames.get(position) + ": " + mCurrent.desc);
        // setChecked runs onCheckedChanged when the new state differs from the recycled view's
        // current state, so binding can also trigger that listener.
        holder.cbIsResolved.setChecked(mCurrent.isResolved);
    }

    @Override
    public int getItemCount() {
        return details.issues.size();
    }

    /**
     * Replaces the issue in the shared list and rebinds only that row.
     */
    public void updateItem(int position, Issue latestIssue) {
        details.issues.set(position, latestIssue);
        notifyItemChanged(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view, Details details);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    /**
     * Holds one row's views and handles both the arrow click and the checkbox toggle for the issue
     * at its current adapter position.
     */
    public class ExistingIssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final RobotoTextView titleDescription;
        private final CheckBox cbIsResolved;
        private final ImageView image1;
        private final ImageView image2;
        private final ImageView image3;
        private final ImageView imageGoNext;
        private final LinearLayout llOldImages;


        public ExistingIssueViewHolder(View itemView) {
            super(itemView);
            llOldImages = itemView.findViewById(R.id.existing_issue_adapter_item_ll_images);
            titleDescription = itemView.findViewById(R.id.existing_issue_adapter_item_description);
            cbIsResolved = itemView.findViewById(R.id.existing_issue_adapter_item_checkbox);
            cbIsResolved.setOnCheckedChangeListener(this);
            image1 = itemView.findViewById(R.id.existing_issue_adapter_item_image1);
            image2 = itemView.findViewById(R.id.existing_issue_adapter_item_image2);
            image3 = itemView.findViewById(R.id.existing_issue_adapter_item_image3);

            imageGoNext = itemView.findViewById(R.id.existing_issue_adapter_item_go_next);
            // Only the arrow gets this click listener, so onClick runs for arrow taps alone.
            imageGoNext.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so it follows the row even if items moved
            // after it was bound.
            Issue latestIssue = details.issues.get(getAdapterPosition());

            //show data in separate activity
            if (view.getId() == R.id.existing_issue_adapter_item_go_next) {
                Intent intent = new Intent(context, ExistingIssueDetailActivity.class);
                intent.putExtra("issue", latestIssue);
                intent.putExtra("position", getAdapterPosition());
                intent.putExtra("issueName", newIssuesNames.get(getAdapterPosition()));
                intent.putExtra("isDescResolution", isDescResolution);
                intent.putExtra("isPicResolution", isPictureResolution);
                // The extras carry the issue, its position, its name and both flags; the result
                // returns to the activity under this request code.
                context.startActivityForResult(intent, ExistingIssueActivity.REQUEST_CODE_EDIT_EXISTING_ISSUE_DETAIL_ACTIVITY);
            }
            // The listener is called on every arrow tap, so it has to be set through
            // setOnItemClickListener before the list can be clicked.
            onItemClickListener.onItemClick(getAdapterPosition(), view, details);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Issue latestIssue = details.issues.get(getAdapterPosition());
            // The change goes straight into the issue object held in details.issues.
            latestIssue.isResolved = isChecked;

            // A missing or empty list gets three blank entries, one per picture slot, giving
            // indexes 0 to 2; a non-empty list is left as it is.
            if (latestIssue.pics.issueImages == null || latestIssue.pics.issueImages.size() == 0) {
                latestIssue.pics.issueImages = new ArrayList<String>();
                latestIssue.pics.issueImages.add("");
                latestIssue.pics.issueImages.add("");
                latestIssue.pics.issueImages.add("");
            }

            // A null picture id becomes an empty string, which onBindViewHolder treats through
            // TextUtils.isEmpty as no picture.
            if (latestIssue.pics.pic1 == null) {
                latestIssue.pics.pic1 = "";
            }
            if (latestIssue.pics.pic2 == null) {
                latestIssue.pics.pic2 = "";
            }
            if (latestIssue.pics.pic3 == null) {
                latestIssue.pics.pic3 = "";
            }

            if (latestIssue.pics.issueImageDescriptions == null ||
                    latestIssue.pics.issueImageDescriptions.size() == 0) {
                latestIssue.pics.issueImageDescriptions = new ArrayList<String>();
                latestIssue.pics.issueImageDescriptions.add("");
                latestIssue.pics.issueImageDescriptions.add("");
                latestIssue.pics.issueImageDescriptions.add("");

            }

            // Missing coordinate lists get three 0.0 entries, matching the three picture slots.
            if (latestIssue.pics.latitudes == null || latestIssue.pics.latitudes.size() == 0) {
                latestIssue.pics.latitudes = new ArrayList<Double>();
                latestIssue.pics.latitudes.add(0.0);
                latestIssue.pics.latitudes.add(0.0);
                latestIssue.pics.latitudes.add(0.0);
            }

            if (latestIssue.pics.longitudes == null || latestIssue.pics.longitudes.size() == 0) {
                latestIssue.pics.longitudes = new ArrayList<Double>();
                latestIssue.pics.longitudes.add(0.0);
                latestIssue.pics.longitudes.add(0.0);
                latestIssue.pics.longitudes.add(0.0);
            }

            // The list already holds this same object, so this set writes it back to its own
            // position.
            details.issues.set(getAdapterPosition(), latestIssue);
        }
    }
}
