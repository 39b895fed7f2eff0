package com.velveto.projects.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velveto.projects.R;
import com.velveto.projects.util.DialogListener;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.RecoverPasswordWebService;

/**
 * A {@link AppCompatActivity} subclass.
 * This Activity is used to recover the user from forgotten password
 * or if user wants to change the password. This activity has the
 * landing page to user if he forgotten his password or if he wants
 * to change the password
 */
public class RecoverPasswordActivity extends AppCompatActivity implements View.OnClickListener, RecoverPasswordWebService.RecoverPasswordListener {

    /**
     * This variable is created for EditText where user enters Mobile Number
     */
    private EditText edtMobile;

    /**
     * This method is trigger when activity is called. In this method
     * local variables are initialized, component initialization takes
     * place
     *
     * @param savedInstanceState this parameter receives the instance state of activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting up ContentView of the particular activity
        setContentView(R.layout.activity_recover_password);

        // For ActionBar Title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // showing back arrow
            actionBar.setDisplayShowHomeEnabled(true); // showing back arrow

            if (getIntent().getBooleanExtra("isFromLogin", false)) {
                actionBar.setTitle(R.string.forgot_password);
            } else {
                actionBar.setTitle(R.string.change_password);
            }
        }

        // Calling the initializing component method to initialize all the component of the activity
        initializeComponent();
    }

    /**
     * This method initialize all the view component required for the
     * recover password activity
     */
    private void initializeComponent() {
        // finding edit text view for input of mobile number
        edtMobile = findViewById(R.id.activity_recover_password_edt_mobile);

        // setting on click listener to send OTP button
        findViewById(R.id.activity_recover_password_btn_send_otp).setOnClickListener(this);

        // setting analytic tracker
        Utils.setAnalyticTracker(this, "Recover Password");
    }

    /**
     * This method handles the back button of the activity and returns to
     * the previous activity
     *
     * @param item this parameter specifies menu item which is selected
     * @return this method returns either custom or default option been selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed() || isFinishing()) {
                    return false;
                } else {
                    onBackPressed();
                    return true;
                }
            } else {
                if (isFinishing()) {
                    return false;
                } else {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overriding onBackPressed method for BackPressed event
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * This method is used to deal with onClick event of various component
     * present on the interface
     *
     * @param v this parameter refers to the view present in the application
     */
    @Override
    public void onClick(View v) {

        // Handling onClick event of Send OTP button
        if (v.getId() == R.id.activity_recover_password_btn_send_otp) {

            // Checking whether the entered mobile number is valid or not
            if (TextUtils.isEmpty(edtMobile.getText())) {
                Utils.displayAlertDialog(this, getString(R.string.app_name),
                        "Please Enter Mobile Number", getString(R.string.ok),
                        false, "", null);
            } else if (edtMobile.getText().toString().length() != 10) {
                Utils.displayAlertDialog(this, getString(R.string.app_name),
                        "Please Enter Valid Mobile Number", getString(R.string.ok),
                        false, "", null);
            } else {

                // Calling Recover password web service if mobile number entered is valid
                new RecoverPasswordWebService(this, edtMobile.getText().toString()
                        , this);
            }
        }
    }

    /**
     * This method is triggered when a valid mobile number is entered
     * and recover password web service is called
     */
    @Override
    public void forgotMobileSuccessful() {
        Utils.displayAlertDialog(this, getString(R.string.app_name), "Otp sent to your registered mobile number", getString(R.string.ok),
                false, "", new DialogListener() {
                    @Override
                    public void handleOk() {

                        // Starting Set New Password Activity if OTP send to the user successful
                        Intent intent = new Intent(RecoverPasswordActivity.this, SetNewPasswordActivity.class);
                        intent.putExtra("mobile", edtMobile.getText().toString());
                        intent.putExtra("isFromLogin", getIntent().getBooleanExtra("isFromLogin", false));
                        startActivity(intent);

                        // setting activity transition animation
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                    @Override
                    public void handleCancel() {

                    }
                });
    }

    /**
     * This method is triggered if invalid mobile number is entered
     * and recover password web service is called
     */
    @Override
    public void forgotMobileUnSuccessful() {
        Utils.displayAlertDialog(this, getString(R.string.app_name),
                "Please Enter Valid Mobile Number", getString(R.string.ok),
                false, "", null);
    }
}
