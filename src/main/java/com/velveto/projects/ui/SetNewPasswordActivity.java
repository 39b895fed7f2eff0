package com.velveto.projects.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velveto.projects.MainActivity;
import com.velveto.projects.R;
import com.velveto.projects.util.DialogListener;
import com.velveto.projects.util.UIUtils;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.OtpVerificationWebService;
import com.velveto.projects.webservice.RecoverPasswordWebService;

/**
 * A {@link AppCompatActivity} subclass.
 * This Activity is used to set the new password in case
 * if user has been forgot password. Activity has the Otp
 * verification screen, Password field and password reset
 * button.
 */
public class SetNewPasswordActivity extends AppCompatActivity implements View.OnClickListener, OtpVerificationWebService.OtpVerificationListener {
    /**
     * This variable is used to display the resend OTP text view
     */
    private TextView txtResendOtp;

    /**
     * This variables refers to the four digits of the OTP
     */
    private EditText edtPin1, edtPin2, edtPin3, edtPin4;

    /**
     * This variables refers to the EditText where user can
     * enter new password
     */
    private EditText edtNewPassword;

    /**
     * This variables refers to the EditText where user can
     * re-enter the new password
     */
    private EditText edtConfirmPassword;

    /**
     * This variable posts the delayed showing of the resend OTP text view
     */
    private final Handler handler = new Handler();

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
        setContentView(R.layout.activity_set_new_password);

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

        // resend otp option is only shown after one minute
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // after one minute showing resend otp text view
                txtResendOtp.setVisibility(View.VISIBLE);
            }
        }, 60000);
    }

    /**
     * This method initialize all the view component required for the
     * set new password activity
     */
    private void initializeComponent() {
        // getting component of OPT four digit
        edtPin1 = findViewById(R.id.activity_set_new_password_pin_edt_new_otp1);
        edtPin2 = findViewById(R.id.activity_set_new_password_pin_edt_new_otp2);
        edtPin3 = findViewById(R.id.activity_set_new_password_pin_edt_new_otp3);
        edtPin4 = findViewById(R.id.activity_set_new_password_pin_edt_new_otp4);

        // getting edit text for password entry
        edtNewPassword = findViewById(R.id.activity_set_new_password_edt_new_password);
        edtConfirmPassword = findViewById(R.id.activity_set_new_password_edt_confirm_password);

        // getting instance of resend otp text view
        txtResendOtp = findViewById(R.id.activity_set_new_password_txt_resend_otp);

        // calling set edit text focus method
        new UIUtils().setEditTextFocus(edtPin1, edtPin2, edtPin3, edtPin4);

        // registering on click listener to update button
        findViewById(R.id.activity_set_new_password_btn_update).setOnClickListener(this);

        // registering on click listener to resend otp view
        findViewById(R.id.activity_set_new_password_txt_resend_otp).setOnClickListener(this);

        /* setting analytic tracker */
        Utils.setAnalyticTracker(this, "Set New Password");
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

    @Override
    protected void onDestroy() {
        // the delayed resend OTP view is not shown once the screen is gone
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * This method is used to deal with onClick event of various component
     * present on the interface
     *
     * @param v this parameter refers to the view present in the application
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // handling On Click Event of Update Password Button
            case R.id.activity_set_new_password_btn_update:

                // getting entered otp
                String strPin1 = edtPin1.getText().toString();
                String strPin2 = edtPin2.getText().toString();
                String strPin3 = edtPin3.getText().toString();
                String strPin4 = edtPin4.getText().toString();

                // checking entered otp is valid or not
                if (TextUtils.isEmpty(strPin1) || TextUtils.isEmpty(strPin2) || TextUtils.isEmpty(strPin3) || TextUtils.isEmpty(strPin4)) {
                    Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.valid_pin_number), getString(R.string.ok), false, "", null);
                } else {
                    // checking entered new password is valid or not
                    if (TextUtils.isEmpty(edtNewPassword.getText())) {
                        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_password), getString(R.string.ok), false, "", null);
                    }

                    // checking re-entered password is valid or not
                    else if (TextUtils.isEmpty(edtConfirmPassword.getText())) {
                        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_password), getString(R.string.ok), false, "", null);
                    } else if (edtNewPassword.getText().length() < 5 || edtNewPassword.getText().length() > 10) {
                        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_password_length), getString(R.string.ok), false, "", null);
                    }

                    // checking password and confirmt password matching or not
                    else if (!TextUtils.equals(edtNewPassword.getText(), edtConfirmPassword.getText())) {
                        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.match_valid_password), getString(R.string.ok), false, "", null);
                    }

                    // calling otp verification web service
                    else {
                        // getting whole otp entered by user
                        String strEnteredOtp = strPin1 + strPin2 + strPin3 + strPin4;
                        String strMobile = getIntent().getStringExtra("mobile");
                        // calling otp verification web service
                        new OtpVerificationWebService(this, strMobile
                                , edtNewPassword.getText().toString()
                                , edtConfirmPassword.getText().toString()
                                , strEnteredOtp, this);
                    }
                }
                break;

            // handling on click event of resend otp button
            case R.id.activity_set_new_password_txt_resend_otp:

                // getting mobile number to be passed to web service
                String strMobile = getIntent().getStringExtra("mobile");

                // calling resend otp service
                new RecoverPasswordWebService(this, strMobile, new RecoverPasswordWebService.RecoverPasswordListener() {
                    @Override
                    public void forgotMobileSuccessful() {
                        Utils.displayAlertDialog(SetNewPasswordActivity.this, getString(R.string.app_name), getString(R.string.otp_sent)
                                , getString(R.string.ok), false, "", null);
                        edtPin1.setText("");
                        edtPin2.setText("");
                        edtPin3.setText("");
                        edtPin4.setText("");
                        edtNewPassword.setText("");
                        edtConfirmPassword.setText("");
                        edtPin1.requestFocus();
                    }

                    @Override
                    public void forgotMobileUnSuccessful() {
                        Utils.displayAlertDialog(SetNewPasswordActivity.this, getString(R.string.app_name), getString(R.string.enter_valid_mobile_number)
                                , getString(R.string.ok), false, "", null);
                    }
                });
                break;
        }
    }

    /**
     * This method is triggered when OTP verification is successful
     * The user is then navigated to the login page or the home page
     */
    @Override
    public void otpVerifiedSuccessful() {
        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.otp_verified_successful)
                , getString(R.string.ok), false, "", new DialogListener() {
            @Override
            public void handleOk() {

                // starting LoginActivity or MainActivity if otp verification is successful
                Class className = getIntent().getBooleanExtra("isFromLogin", false) ? LoginActivity.class : MainActivity.class;
                Intent intent = new Intent(SetNewPasswordActivity.this, className);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // setting activity transition anim
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                finish();
            }

            @Override
            public void handleCancel() {

            }
        });
    }

    /**
     * This method is triggered when OTP verification is unsuccessful
     * The user is required to the enter the valid OTP
     */
    @Override
    public void otpVerificationFailed() {
        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_pin_number)
                , getString(R.string.ok), false, "", null);
        txtResendOtp.setVisibility(View.VISIBLE);
    }
}
