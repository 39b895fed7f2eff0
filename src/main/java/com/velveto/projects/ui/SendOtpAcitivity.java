package com.velveto.projects.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velveto.projects.MainActivity;
import com.velveto.projects.R;
import com.velveto.projects.util.UIUtils;
import com.velveto.projects.util.Utils;

public class SendOtpAcitivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This variable refers to otp entered by user.
     */
    private EditText edtPin1;

    /**
     * This variable is used to display mobile number to which OTP is send.
     */
    private TextView txtlabelMobile;

    /**
     * This variable is used to handle OTP entered by user.
     */
    private EditText edtPin2;

    /**
     * This variable is used to handle OTP entered by user.
     */
    private EditText edtPin3;

    /**
     * This variable is used to handle OTP entered by user.
     */
    private EditText edtPin4;

    /**
     * This variable is used to click on OPT entry.
     */
    private Button btnConfirmOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting up ContentView of the particular activity
        setContentView(R.layout.activity_send_otp);

        // initializing all the related elements of activity
        initializeComponents();

        // getting received intent
        Intent intent = getIntent();
        txtlabelMobile.setText(intent.getStringExtra("mobile"));
    }


    /**
     * This method initialize all the view component required for the
     * Send OTP activity
     */
    private void initializeComponents() {
        txtlabelMobile = findViewById(R.id.activity_send_otp_txt_mobile);
        edtPin1 = findViewById(R.id.activity_send_otp_edt_pin1);
        edtPin2 = findViewById(R.id.activity_send_otp_edt_pin2);
        edtPin3 = findViewById(R.id.activity_send_otp_edt_pin3);
        edtPin4 = findViewById(R.id.activity_send_otp_edt_pin4);
        btnConfirmOtp = findViewById(R.id.actitvity_send_otp_btn_confirm_otp);

        // calling set edit text focus method
        new UIUtils().setEditTextFocus(edtPin1, edtPin2, edtPin3, edtPin4);

        // setting on click listener to the button
        btnConfirmOtp.setOnClickListener(this);

        /* setting analytic tracker */
        Utils.setAnalyticTracker(this, "Send Otp");
    }


    @Override
    public void onClick(View v) {

        // handling on click of button event
        if (v.getId() == R.id.actitvity_send_otp_btn_confirm_otp) {


            // getting displayed mobile number
            String strMobile = txtlabelMobile.getText().toString();

            // getting entered otp
            String strPin1 = edtPin1.getText().toString();
            String strPin2 = edtPin2.getText().toString();
            String strPin3 = edtPin3.getText().toString();
            String strPin4 = edtPin4.getText().toString();

            // entered otp is valid or not
            if (TextUtils.isEmpty(strPin1) || TextUtils.isEmpty(strPin2) || TextUtils.isEmpty(strPin3) || TextUtils.isEmpty(strPin4)) {
                Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.valid_pin_number), getString(R.string.ok), false, "", null);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }
}
