/*
 * Drives IntroActivity by clicking buttons found by their visible labels. Leaving by SKIP, or by
 * NEXT then DONE, must finish the intro, start MainActivity and store INTRO as true.
 */
package com.obravik;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.obravik.app.IntroActivity;
import com.obravik.app.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private void press(Activity intro, String button) {
        // Host.withText returns null when no view shows exactly that text, so a renamed label
        // fails here with a NullPointerException.
        Host.withText(intro.getWindow().getDecorView(), button).performClick();
    }

    private void assertReachesMain(Activity intro) {
        assertTrue(intro.isFinishing());
        assertTrue(Host.next() instanceof MainActivity);
        assertTrue(Host.app().tinyDB.getBoolean("INTRO"));
    }

    @Test
    public void skipReachesTheMainScreenAndMarksTheIntroSeen() {
        Activity intro = Host.start(new Intent(Host.app(), IntroActivity.class));
        press(intro, "SKIP");
        assertReachesMain(intro);
    }

    @Test
    public void doneOnTheLastSlideReachesTheMainScreen() {
        Activity intro = Host.start(new Intent(Host.app(), IntroActivity.class));
        press(intro, "NEXT");
        press(intro, "DONE");
        assertReachesMain(intro);
    }
}
