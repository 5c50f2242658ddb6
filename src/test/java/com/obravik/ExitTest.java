/*
 * answerRateDialog drives the dialog brought up by the first back. It checks that either button
 * finishes the screen and stores click_rate. Each test then opens a fresh main screen to show
 * that, once click_rate is stored, back gives a press-again toast instead of the dialog. The first
 * test also shows that the negative button is the one that opens the store page.
 */
package com.obravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import com.obravik.app.MainActivity;
import com.obravik.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Back on the main screen: the rate dialog while RATE is on and unanswered, else back twice. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private static MainActivity answerRateDialog(int button) {
        MainActivity main = Host.startMain();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling lets work posted by the button's click run before the finish and the stored flag
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(Host.app().tinyDB.getBoolean("click_rate"));
        return main;
    }

    @Test
    public void rateOpensTheStorePageAndExitsThenBackTwiceExits() {
        answerRateDialog(DialogInterface.BUTTON_NEGATIVE);
        // Host.startedUri reads the data of the next started activity, here the store intent sent
        // by the negative button.
        assertEquals("market://details?id=com.obravik.shake.music", Host.startedUri());

        MainActivity main = Host.startMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_press_one_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back right after the toast finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitExitsAndTheDialogIsNotOfferedAgain() {
        answerRateDialog(DialogInterface.BUTTON_POSITIVE);
        Host.startMain().onBackPressed();
        assertEquals(Host.app().getString(R.string.msg_press_one_again), ShadowToast.getTextOfLatestToast());
    }
}
