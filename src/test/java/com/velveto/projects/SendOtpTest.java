/*
 * Starts the OTP screen with a mobile extra and checks that the number is shown. It then checks
 * that three of the four PIN digits are refused with an alert and no started activity, and that
 * the fourth digit lets confirm start MainActivity.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.SendOtpAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: the OTP entry screen, started by intent with the mobile number. */
public class SendOtpTest extends AppTestBase {

    @Test
    public void showsMobileRefusesMissingDigitAndOpensMain() {
        Intent intent = new Intent(Host.app(), SendOtpAcitivity.class).putExtra("mobile", MOBILE);
        SendOtpAcitivity screen = Robolectric.buildActivity(SendOtpAcitivity.class, intent).setup().get();
        assertEquals(MOBILE, ((TextView) screen.findViewById(R.id.activity_send_otp_txt_mobile)).getText().toString());

        // Only the first three PIN boxes are filled, leaving the fourth empty for the refusal.
        type(screen, R.id.activity_send_otp_edt_pin1, "1");
        type(screen, R.id.activity_send_otp_edt_pin2, "2");
        type(screen, R.id.activity_send_otp_edt_pin3, "3");
        screen.findViewById(R.id.actitvity_send_otp_btn_confirm_otp).performClick();
        assertEquals(string(R.string.valid_pin_number), latestDialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Filling the last box completes the PIN, so the same confirm tap now starts MainActivity.
        type(screen, R.id.activity_send_otp_edt_pin4, "4");
        screen.findViewById(R.id.actitvity_send_otp_btn_confirm_otp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
