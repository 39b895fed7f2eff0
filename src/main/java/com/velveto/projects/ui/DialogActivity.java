/*
 * Shows a full-screen, title-less popup with an image found from an identifier in the launching
 * intent. Optional label and description texts become visible only when their intent extras are
 * present. The OK button closes it.
 */
package com.velveto.projects.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.projects.R;
import com.velveto.projects.util.Utils;

import java.io.File;

public class DialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        // Stretches the window to fill the screen in both directions once the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initializeComponent();
    }

    private void initializeComponent() {

        ImageView imgDialog = findViewById(R.id.activity_dialog_imageView);
        TextView txtLabel = findViewById(R.id.activity_dialog_txt_issue_label);
        TextView txtDesc = findViewById(R.id.activity_dialog_txt_issue_img_desc);
        Button btnOk = findViewById(R.id.activity_dialog_btn_ok);

        // Utils turns the "imageUri" extra into a File. If that file does not exist, the image
        // view keeps whatever the layout gives it.
        File file = Utils.getFileFromUUID(getIntent().getStringExtra("imageUri"),DialogActivity.this);
        if (file.exists()) {
            imgDialog.setImageURI(Uri.fromFile(file));
        }

        // Label and description are joined into one line: label "Leak" with description "Roof"
        // shows "Leak: Roof". Without a description, only the label is shown.
        if (getIntent().hasExtra("issueLabel")) {
            String strIssueLabel = getIntent().getStringExtra("issueLabel");
            txtLabel.setVisibility(View.VISIBLE);
            if (getIntent().hasExtra("issueDescription")) {
                txtLabel.setText(strIssueLabel + ": " + getIntent().getStringExtra("issueDescription"));
            } else {
                txtLabel.setText(strIssueLabel);
            }
        }

        if (getIntent().hasExtra("issueImageDescription")) {
            String strIssueImageDescription = getIntent().getStringExtra("issueImageDescription");
            txtDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(strIssueImageDescription);
        }

        btnOk.setOnClickListener(this);

        Utils.setAnalyticTracker(DialogActivity.this, "Image Popup Dialog");

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_dialog_btn_ok) {
            finish();
        }
    }
}
