/*
 * Navigates from the project list to an existing issue's detail screen. It taps the Alur tank row,
 * then the form's configurable button, then the first issue's next arrow. Tapping the first image
 * opens DialogActivity. The test checks the label, the image description, and that the drawable
 * shown matches pixel for pixel the file the sync stored under the picture's UUID. Native graphics
 * mode is set so that BitmapFactory decodes real pixel data for that comparison.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.DialogActivity;
import com.velveto.projects.ui.ExistingIssueDetailActivity;
import com.velveto.projects.util.Utils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Job 12: tapping an existing issue's picture opens the image popup with its labels; OK closes it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePopupTest extends AppTestBase {

    private static final String PIC1 = "a1b2c3d4-0001-4000-8000-000000000001"; // pic1 of "Alur tank"'s bund breach

    /**
     * Matches on the end of the text because rows carry a number prefix such as "1. Alur tank".
     * Only laid-out children are searched, so a row scrolled out of view is not found and the
     * AssertionError is thrown.
     */
    static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtName)).getText().toString().endsWith(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    @Test
    public void existingIssuePictureOpensPopup() {
        MainActivity main = signIn(MOBILE, PASSWORD);
        rowNamed(main.findViewById(R.id.fragment_primary_recyclerView), "Alur tank").performClick();
        Activity form = Host.nextActivity();
        form.findViewById(R.id.row_configurable_button).performClick();
        Activity issues = Host.nextActivity();
        // Lets the issue list load and lay out; findViewHolderForAdapterPosition returns null for
        // a position that has not been laid out.
        Host.step(Duration.ofMillis(100));
        RecyclerView list = issues.findViewById(R.id.activity_existing_issue_recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.existing_issue_adapter_item_go_next).performClick();
        Activity detail = Host.nextActivity();
        assertTrue(detail instanceof ExistingIssueDetailActivity);

        detail.findViewById(R.id.activity_existing_issue_detail_image1).performClick();
        Activity popup = Host.nextActivity();
        assertTrue(popup instanceof DialogActivity);
        assertEquals("Bund breach: Bund breached near the sluice",
                ((TextView) popup.findViewById(R.id.activity_dialog_txt_issue_label)).getText().toString());
        assertEquals("Breach in the bund", ((TextView) popup.findViewById(R.id.activity_dialog_txt_issue_img_desc)).getText().toString());
        // The picture the sync downloaded for the issue is shown (not the layout's placeholder).
        Drawable shown = ((ImageView) popup.findViewById(R.id.activity_dialog_imageView)).getDrawable();
        // getFileFromUUID gives the local file for the picture's UUID, and decoding it yields the
        // reference bitmap.
        Bitmap downloaded = BitmapFactory.decodeFile(Utils.getFileFromUUID(PIC1, popup).getPath());
        // The instanceof check comes first, so a drawable that is not a BitmapDrawable, such as a
        // placeholder, fails without a cast error.
        assertTrue(shown instanceof BitmapDrawable && downloaded.sameAs(((BitmapDrawable) shown).getBitmap()));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.activity_dialog_txt_issue_label).getVisibility());

        popup.findViewById(R.id.activity_dialog_btn_ok).performClick();
        assertTrue(popup.isFinishing());
    }
}
