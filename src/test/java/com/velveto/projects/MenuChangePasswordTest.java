/*
 * Reaches the OTP password change from the signed-in main menu and reuses ForgotPasswordTest's
 * helpers to request, enter and confirm the OTP. Unlike the login path, both screens carry the
 * change-password title, and OK leads back to MainActivity while the OTP screen finishes.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.RecoverPasswordActivity;
import com.velveto.projects.ui.SetNewPasswordActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Job 5: change password from MainActivity's menu, through the OTP flow, back to MainActivity. */
public class MenuChangePasswordTest extends AppTestBase {

    @Test
    public void otpFlowFromMenuEndsInMain() {
        MainActivity main = signIn(MOBILE, PASSWORD);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_password));
        RecoverPasswordActivity recover = (RecoverPasswordActivity) Host.nextActivity();
        assertEquals(string(R.string.change_password), recover.getSupportActionBar().getTitle().toString());

        SetNewPasswordActivity screen = ForgotPasswordTest.requestOtp(recover, MOBILE);
        assertEquals(string(R.string.change_password), screen.getSupportActionBar().getTitle().toString());
        // The OTP comes from the test server, so it is the code just issued.
        ForgotPasswordTest.enterOtp(screen, server.lastOtp(MOBILE), "menupw1");
        ForgotPasswordTest.waitForDialog(string(R.string.otp_verified_successful));
        ForgotPasswordTest.clickOk();
        Activity next = Host.nextActivity();
        assertTrue(next instanceof MainActivity);
        assertTrue(screen.isFinishing());
    }
}
