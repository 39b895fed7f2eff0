/*
 * Collects the old, new and confirmation passwords and validates them in a fixed order when the
 * update button is tapped, showing one alert for the first check that fails. Only when every check
 * passes does it create ChangePasswordWebService with the stored mobile number and this activity
 * as the listener. The two listener callbacks report the outcome. On success an alert appears
 * whose OK closes the screen. On failure an alert appears and the screen stays open for another
 * try.
 */
package com.velveto.projects.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velveto.projects.R;
import com.velveto.projects.util.DialogListener;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.ChangePasswordWebService;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, ChangePasswordWebService.ChangePasswordListener {

    private EditText edtOldPassword;
    private EditText edtNewPassword;
    private EditText edtConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initializeComponent();
    }

    private void initializeComponent() {

        edtOldPassword = findViewById(R.id.activity_change_password_edt_old_password);
        edtNewPassword = findViewById(R.id.activity_change_password_edt_new_password);
        edtConfirmPassword = findViewById(R.id.activity_change_password_edt_confirm_password);

        // The activity is the click handler, and onClick tells buttons apart by view id.
        findViewById(R.id.activity_change_password_btn_update).setOnClickListener(this);

        Utils.setAnalyticTracker(ChangePasswordActivity.this, "Change Password");

    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.activity_change_password_btn_update) {
            // Checks run top to bottom and stop at the first failure, so with all three fields
            // empty only the old-password message appears. Emptiness is tested before length, so
            // an empty field gets its own message instead of the length message.
            if (TextUtils.isEmpty(edtOldPassword.getText())) {
                Utils.displayAlertDialog(ChangePasswordActivity.this, getString(R.string.app_name), getString(R.string.enter_valid_old_password), getString(R.string.ok), false, "", null);
            } else if (TextUtils.isEmpty(edtNewPassword.getText())) {
                Utils.displayAlertDialog(ChangePasswordActivity.this, getString(R.string.app_name), getString(R.string.enter_valid_new_password), getString(R.string.ok), false, "", null);
            } else if (TextUtils.isEmpty(edtConfirmPassword.getText())) {
                Utils.displayAlertDialog(ChangePasswordActivity.this, getString(R.string.app_name), getString(R.string.enter_valid_confirm_password), getString(R.string.ok), false, "", null);
            } else if (edtOldPassword.getText().length() < 5 || edtOldPassword.getText().length() > 10) {
                Utils.displayAlertDialog(ChangePasswordActivity.this, getString(R.string.app_name), getString(R.string.enter_valid_password_length), getString(R.string.ok), false, "", null);
            } else if (edtNewPassword.getText().length() < 5 || edtNewPassword.getText().length() > 10) {
                Utils.displayAlertDialog(ChangePasswordActivity.this, getString(R.string.app_name), getString(R.string.enter_valid_password_length), getString(R.string.ok), false, "", null);
            } else if (edtConfirmPassword.getText().length() < 5 || edtConfirmPassword.getText().length() > 10) {
                Utils.displayAlertDialog(ChangePasswordActivity.this, getString(R.string.app_name), getString(R.string.enter_valid_password_length), getString(R.string.ok), false, "", null);
            } else if (!TextUtils.equals(edtNewPassword.getText(), edtConfirmPassword.getText())) {
                Utils.displayAlertDialog(ChangePasswordActivity.this, getString(R.string.app_name), getString(R.string.match_valid_password), getString(R.string.ok), false, "", null);
            } else {
                // Reached only when every field is non-empty and 5 to 10 characters long, and the
                // confirmation matches. The outcome arrives through the listener methods below.
                String mobileNumber = getSharedPreferences("pref_user", MODE_PRIVATE).getString("mobile_number", "");
                // The mobile number comes from the private "pref_user" preferences and is the
                // empty string when none was saved. The service object is not stored, and this
                // activity, passed last, receives the result callbacks.
                new ChangePasswordWebService(this, mobileNumber, edtNewPassword.getText().toString(),
                        edtConfirmPassword.getText().toString(), this);
            }

        }
    }


    @Override
    public void changePasswordSuccessful() {
        // OK finishes the activity and returns to the previous screen; cancel does nothing.
        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.otp_verified_successful)
                , getString(R.string.ok), false, "", new DialogListener() {
            @Override
            public void handleOk() {
                finish();
            }

            @Override
            public void handleCancel() {

            }
        });
    }

    @Override
    public void changePasswordFailed() {
        // The activity is not finished here, so the entered values stay in place for a retry.
        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.unable_to_process_your_request)
                , getString(R.string.ok), false, "", null);
    }
}
