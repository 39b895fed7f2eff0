/*
 * Walks forgot-password from the login screen through the recover screen, the OTP screen and a
 * final sign-in. The OTP is taken from the test server with lastOtp. The test covers refusal of a
 * nine-digit number, refusal of a wrong code, a resend that issues the code that counts, and
 * sign-in afterwards working only with the new password. The static helpers are shared with
 * MenuChangePasswordTest.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.LoginActivity;
import com.velveto.projects.ui.RecoverPasswordActivity;
import com.velveto.projects.ui.SetNewPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 4: forgot password from the login screen, with the OTP the server makes. */
public class ForgotPasswordTest extends AppTestBase {

    /**
     * Compared exactly against the dialog the recover screen shows once the server accepted the
     * OTP request.
     */
    static final String RECOVER_SENT = "Otp sent to your registered mobile number";

    static void waitForDialog(String message) {
        // The expected message doubles as the failure text, so a timeout names the dialog that
        // never appeared.
        assertTrue(message, Host.idleUntil(() -> message.equals(latestDialogMessage()), WAIT));
    }

    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short step lets the OK handler start the next activity before callers look for it.
        Host.step(Duration.ofMillis(100));
    }

    /** On the recover screen: asks the server for an OTP for mobile, then opens the OTP screen. */
    static SetNewPasswordActivity requestOtp(RecoverPasswordActivity recover, String mobile) {
        type(recover, R.id.activity_recover_password_edt_mobile, mobile);
        recover.findViewById(R.id.activity_recover_password_btn_send_otp).performClick();
        waitForDialog(RECOVER_SENT);
        clickOk();
        // The cast fails with ClassCastException if OK led to anything other than the OTP screen.
        return (SetNewPasswordActivity) Host.nextActivity();
    }

    static void enterOtp(SetNewPasswordActivity screen, String otp, String password) {
        // One character goes into each of the four pin boxes, so otp needs at least four
        // characters or substring throws. Both password fields get the same value, so only the OTP
        // can be wrong.
        int[] pins = {R.id.activity_set_new_password_pin_edt_new_otp1, R.id.activity_set_new_password_pin_edt_new_otp2,
                R.id.activity_set_new_password_pin_edt_new_otp3, R.id.activity_set_new_password_pin_edt_new_otp4};
        for (int i = 0; i < 4; i++) {
            type(screen, pins[i], otp.substring(i, i + 1));
        }
        type(screen, R.id.activity_set_new_password_edt_new_password, password);
        type(screen, R.id.activity_set_new_password_edt_confirm_password, password);
        screen.findViewById(R.id.activity_set_new_password_btn_update).performClick();
    }

    @Test
    public void otpSetsNewPasswordAndOnlyItSignsIn() {
        Host.connectNetwork();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_txt_recover_password).performClick();
        RecoverPasswordActivity recover = (RecoverPasswordActivity) Host.nextActivity();

        // Nine digits are refused on the screen, and the server holds no OTP for MOBILE
        // afterwards.
        type(recover, R.id.activity_recover_password_edt_mobile, "987654321");
        recover.findViewById(R.id.activity_recover_password_btn_send_otp).performClick();
        assertEquals("Please Enter Valid Mobile Number", latestDialogMessage());
        assertNull(server.lastOtp(MOBILE));

        SetNewPasswordActivity screen = requestOtp(recover, MOBILE);
        String otp = server.lastOtp(MOBILE);
        View resend = screen.findViewById(R.id.activity_set_new_password_txt_resend_otp);
        // The resend link stays hidden until a wrong OTP has been entered.
        assertEquals(View.GONE, resend.getVisibility());

        // Chooses a code sure to differ from the real one: if the server issued "0000", "1111" is
        // typed instead.
        enterOtp(screen, otp.equals("0000") ? "1111" : "0000", "newpw12");
        waitForDialog(string(R.string.enter_valid_pin_number));
        assertEquals(View.VISIBLE, resend.getVisibility());

        // Resend: the server makes a new OTP, which is the one that counts.
        resend.performClick();
        waitForDialog(string(R.string.otp_sent));
        enterOtp(screen, server.lastOtp(MOBILE), "newpw12");
        waitForDialog(string(R.string.otp_verified_successful));
        clickOk();
        Activity next = Host.nextActivity();
        assertTrue(next instanceof LoginActivity);

        LoginActivity again = (LoginActivity) next;
        type(again, R.id.activity_login_edt_mobile_number, MOBILE);
        type(again, R.id.activity_login_edt_password, PASSWORD);
        again.findViewById(R.id.activity_login_btn_sign_in).performClick();
        // After the reset the old password is refused online, and no activity is started.
        waitForDialog(string(R.string.unable_to_login));
        assertNull(Host.nextActivity());

        // Only the new password now reaches MainActivity.
        assertTrue(signIn(MOBILE, "newpw12") instanceof MainActivity);
    }
}
