/*
 * Drives the main screen through the Host helper under Robolectric to test the shake settings. The
 * test picks play/pause, switches vibration off and sets the sensitivity bar, then checks the
 * values in TinyDB. It relaunches and checks that the views are refilled, then shakes against the
 * service the switch starts. The app and screen must be restarted before the shake part, so that
 * it reads the restored settings.
 */
package com.obravik;

import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.obravik.app.MainActivity;
import com.obravik.app.R;
import com.obravik.utils.TinyDB;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's action, vibration and sensitivity: stored, restored and read by the shake. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void theSettingsAreStoredRestoredOnTheNextLaunchAndReadByTheShake() {
        MainActivity main = Host.startMain();
        main.findViewById(R.id.rbPlayPause).performClick();
        ((CheckBox) main.findViewById(R.id.cbVibrate)).setChecked(false);
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(5);
        // The title shows one more than the progress: progress 5 reads as "(6)", while TinyDB
        // below keeps the raw 5.
        assertEquals("Shake sensitive (6)", ((TextView) main.findViewById(R.id.tvSensitiveTitle)).getText().toString());
        TinyDB db = Host.app().tinyDB;
        assertEquals("PLAY_PAUSE", db.getString("SHAKE_ACTION"));
        assertFalse(db.getBoolean("VIBRATE"));
        assertEquals(5, db.getInt("SHAKE_SENSITIVE"));

        // Running the application's onCreate again and starting a fresh MainActivity stands for
        // the next launch, so the checks that follow prove the views are filled from TinyDB, not
        // left over from the old activity.
        Host.app().onCreate();
        main = Host.startMain();
        assertTrue(((RadioButton) main.findViewById(R.id.rbPlayPause)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.cbVibrate)).isChecked());
        assertEquals(5, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());
        assertEquals("Shake sensitive (6)", ((TextView) main.findViewById(R.id.tvSensitiveTitle)).getText().toString());

        // The accelerometer is added before the switch is turned on, so the service the switch
        // starts has a sensor to listen to.
        Host.addAccelerometer();
        ((Switch) main.findViewById(R.id.switchService)).setChecked(true);
        Host.startedService();
        // With the stored sensitivity 5, a shake of 5f sends no key while 7f sends the play/pause
        // code twice, as asserted.
        Host.shake(5f);
        assertEquals(Collections.emptyList(), Host.sentKeys());
        Host.shake(7f);
        assertEquals(asList(KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY_PAUSE), Host.sentKeys());
        // Vibration was switched off above, so even a shake that sends keys must not vibrate.
        assertFalse(Host.vibrating());
    }
}
