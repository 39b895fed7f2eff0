/*
 * Handles sign-in by checking the typed mobile number, the password and, when shown, the app URL.
 * It then logs in online through LoginWebService or, without a network, against the locally stored
 * credentials. LoginWebService reports back through loginSuccessful or loginUnSuccessful, which
 * this activity implements. A successful online login marks the user as logged in, stores the user
 * row with the password encrypted, starts SynchronizationService and opens MainActivity. Storage
 * and location permissions are requested when the screen is set up.
 */
package com.velveto.projects.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velveto.projects.AndraGovernmentApp;
import com.velveto.projects.MainActivity;
import com.velveto.projects.R;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.model.UserTableModel;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.NetUtils;
import com.velveto.projects.util.PermissionUtils;
import com.velveto.projects.util.UIUtils;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.LoginWebService;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

/**
 * Receives both click events and the login web service callbacks.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginWebService.LoginListener {


    /**
     * edtAppUrl is shown only when APP_URL_VISIBILITY is set, but its text is saved on every
     * submit that passes validation.
     */
    private EditText edtMobile, edtPassword,edtAppUrl;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initializeComponents();
        // dbHelper is set after initializeComponents, which does not use it. onClick and
        // loginSuccessful both depend on it.
        dbHelper = ((AndraGovernmentApp) getApplicationContext()).getDatabaseHelper();
    }

    private void initializeComponents() {
        Utils.getConfigurableModel(getApplicationContext());
        getSupportActionBar();

        edtMobile = findViewById(R.id.activity_login_edt_mobile_number);
        edtPassword = findViewById(R.id.activity_login_edt_password);

        edtAppUrl=findViewById(R.id.activity_login_edt_app_url);
        findViewById(R.id.activity_login_btn_sign_in).setOnClickListener(this);
        findViewById(R.id.activity_login_txt_recover_password).setOnClickListener(this);
        sharedPreferences = getSharedPreferences("pref_user", MODE_PRIVATE);
        // Prefills the number saved by a previous login.
        if (sharedPreferences.contains("mobile_number")){
            edtMobile.setText(sharedPreferences.getString("mobile_number", ""));
        }

        // When the URL field is shown, it is prefilled with the apis_app_url resource.
        if(Constants.APP_URL_VISIBILITY){
            edtAppUrl.setVisibility(View.VISIBLE);
            edtAppUrl.setText(getText(R.string.apis_app_url));
        }

        // Both permissions are checked and requested separately each time the screen is built, and
        // a denial does not block sign-in here.
        boolean isStoragePermissionGranted = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED );

        if(!isStoragePermissionGranted){
            PermissionUtils.requestPermission(this,PermissionUtils.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,false,true,
                    getString(R.string.msg_storage_permission_rationale_dialog));
        }

        boolean isLocationPermissionGranted=(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED );
        if(!isLocationPermissionGranted){
            PermissionUtils.requestPermission(this,PermissionUtils.ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,false,true,
                    getString(R.string.msg_location_permission_rationale_dialog));
        }



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_btn_sign_in:
                UIUtils.hideSoftKeyboard(this);
                String mobileNumber = edtMobile.getText().toString();
                // Checks stop at the first failure, in this order: empty mobile, empty password,
                // password length, empty URL, malformed URL.
                if (TextUtils.isEmpty(mobileNumber)){
                    Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_mobile_number),
                            getString(R.string.ok), false, "", null);
                } else if (TextUtils.isEmpty(edtPassword.getText())) {
                    Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_password),
                            getString(R.string.ok), false, "", null);
                } else if(edtPassword.getText().length() < 5 || edtPassword.getText().length() > 10){

                    Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_password_length),
                            getString(R.string.ok), false, "", null);
                }else if(Constants.APP_URL_VISIBILITY && (TextUtils.isEmpty(edtAppUrl.getText()))){
                    Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_app_url),
                            getString(R.string.ok), false, "", null);
                }else if(Constants.APP_URL_VISIBILITY && (!URLUtil.isValidUrl(edtAppUrl.getText().toString()))){
                    Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.enter_valid_app_url),
                            getString(R.string.ok), false, "", null);
                }   else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Saved before the network check, whichever path follows. With the field
                    // hidden, whatever text it holds is stored.
                    editor.putString("pref_user_app_url",edtAppUrl.getText().toString());
                    editor.apply();
                    if (NetUtils.isNetworkAvailable(LoginActivity.this)) {
                        // The result arrives later through loginSuccessful or loginUnSuccessful,
                        // since the listener passed is this activity.
                        new LoginWebService(LoginActivity.this, mobileNumber, edtPassword.getText().toString(), LoginActivity.this);
                    } else {
                        try {
                            // Offline login checks the stored credentials. Unlike loginSuccessful,
                            // this path neither sets PREF_USER_IS_LOGIN nor starts the sync
                            // service.
                            if (dbHelper.validateCredential(edtMobile.getText().toString(), edtPassword.getText().toString())) {
                                dbHelper.updateUserIsLogin(edtMobile.getText().toString(), "0");
                                SharedPreferences.Editor editor2 = sharedPreferences.edit();
                                editor2.putString("mobile_number", edtMobile.getText().toString());
                                editor2.apply();
                                Utils.setAnalyticTracker(LoginActivity.this, "Login");
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            } else {
                                // A wrong offline password and a database exception both show the
                                // same no-internet message.
                                Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.unable_to_connect_to_internet),
                                        getString(R.string.ok), false, "", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.unable_to_connect_to_internet),
                                    getString(R.string.ok), false, "", null);
                        }
                    }
                }
                break;
            case R.id.activity_login_txt_recover_password:
                // This activity is not finished, so it stays on the back stack under the recovery
                // screen.
                Intent intent = new Intent(LoginActivity.this, RecoverPasswordActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void loginSuccessful(String message, String token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.PREF_USER_IS_LOGIN, true);
        // isMoreData is set to true on every online login.
        editor.putBoolean("isMoreData", true);
        editor.apply();
        Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();

        try {
            String mobileNumber = edtMobile.getText().toString();
            // The password is stored AES-encrypted under Constants.KEY_PASSWORD. If encryption
            // throws, no user row is written, but login still goes on.
            String password = AESCrypt.encrypt(Constants.KEY_PASSWORD, edtPassword.getText().toString());
            // FCM token saved earlier under "token", or an empty string when none exists.
            String fcmToken=sharedPreferences.getString("token","");
            dbHelper.addOrUpdateUser(new UserTableModel(0, mobileNumber, password, fcmToken,
                    0, "0", "0"));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // The sync service is started only from this online success path.
        Intent serviceIntent = new Intent(this, SynchronizationService.class);
        serviceIntent.putExtra("isStartedFromMainActivity", false);
        startService(serviceIntent);

        Utils.setAnalyticTracker(LoginActivity.this, "Login");
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // MainActivity must read these keys exactly as written, including "passsword".
        intent.putExtra("mobile", edtMobile.getText().toString());
        intent.putExtra("passsword", edtPassword.getText().toString());
        startActivity(intent);

        // Finishing removes the login screen from the back stack.
        finish();

    }

    @Override
    public void loginUnSuccessful() {
        // On failure the user stays on this screen and sees an alert.
        Utils.dismissProgressDialog(progressDialog);
        Utils.displayAlertDialog(this, getString(R.string.app_name), getString(R.string.unable_to_login),
                getString(R.string.ok), false, "", null);
    }

}
