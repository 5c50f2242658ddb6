/*
 * Tests the service switch on the main screen and what the running ShakeMusicService does with
 * accelerometer readings. Host.startedService creates and starts the service the app last asked
 * for, and Host.reportRunning sets which services the phone reports as running. Host.shake feeds
 * readings a second apart so each counts as its own shake. Host.sentKeys reads back the keys sent
 * and clears them after each step.
 */
package com.obravik;

import static android.view.KeyEvent.KEYCODE_MEDIA_NEXT;
import static android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.CheckBox;
import android.widget.Switch;
import com.obravik.app.LogoActivity;
import com.obravik.app.MainActivity;
import com.obravik.app.R;
import com.obravik.service.ShakeMusicService;
import com.obravik.utils.TinyDB;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The service switch, and the shake that the running service turns into media keys. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final TinyDB db = Host.app().tinyDB;

    @Before
    public void phone() {
        // Added before any screen or service starts, so a default accelerometer exists whenever
        // one is looked up.
        Host.addAccelerometer();
    }

    @Test
    public void theSwitchStartsAndStopsTheServiceAndALaunchMakesItMatchTheStoredState() {
        MainActivity main = Host.startMain();
        Switch service = main.findViewById(R.id.switchService);
        assertFalse(service.isChecked());

        // setChecked fires the switch's listener, which asks for the service. startedService then
        // runs it, after which it must hold a foreground notification while IS_ON is stored and a
        // toast says so.
        service.setChecked(true);
        ShakeMusicService running = Host.startedService();
        assertNotNull(shadowOf(running).getLastForegroundNotification());
        assertTrue(db.getBoolean("IS_ON"));
        assertEquals("Started", ShadowToast.getTextOfLatestToast());

        // The service is reported as running before the switch goes off.
        Host.reportRunning(ShakeMusicService.class);
        service.setChecked(false);
        assertEquals(ShakeMusicService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(db.getBoolean("IS_ON"));

        // A launch brings the switch in line with IS_ON. Stored on with nothing running starts the
        // service, and stored off with the service running stops it.
        db.putBoolean("IS_ON", true);
        Host.reportRunning();
        assertTrue(((Switch) Host.startMain().findViewById(R.id.switchService)).isChecked());
        assertNotNull(shadowOf(Host.app()).getNextStartedService());

        db.putBoolean("IS_ON", false);
        Host.reportRunning(ShakeMusicService.class);
        Host.startMain();
        assertNotNull(shadowOf(Host.app()).getNextStoppedService());
    }

    @Test
    public void aShakeAboveTheSensitivitySendsTheChosenKeysAndVibratesOnlyWhenAsked() {
        MainActivity main = Host.startMain();
        ((Switch) main.findViewById(R.id.switchService)).setChecked(true);
        ShakeMusicService service = Host.startedService();

        // At the default sensitivity, a 2 g reading sends no key and does not vibrate.
        Host.shake(2f);
        assertEquals(Collections.emptyList(), Host.sentKeys());
        assertFalse(Host.vibrating());

        Host.shake(4f);
        // One 4 g shake sends the NEXT key twice and vibrates, since VIBRATE defaults to on.
        assertEquals(asList(KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_NEXT), Host.sentKeys());
        assertTrue(Host.vibrating());

        // Picking previous and clearing vibrate on the screen take effect in the running service
        // without a restart, and this shake sends PREVIOUS four times.
        main.findViewById(R.id.rbPrevious).performClick();
        ((CheckBox) main.findViewById(R.id.cbVibrate)).setChecked(false);
        Host.shake(4f);
        assertEquals(asList(KEYCODE_MEDIA_PREVIOUS, KEYCODE_MEDIA_PREVIOUS, KEYCODE_MEDIA_PREVIOUS,
                KEYCODE_MEDIA_PREVIOUS), Host.sentKeys());
        assertFalse(Host.vibrating());

        // Tapping the foreground notification opens LogoActivity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(LogoActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void readingsCloseTogetherAreOneShakeAndNothingIsSentOnceTheServiceStops() {
        // performClick toggles the switch on, just as setChecked(true) does in the other tests.
        Host.startMain().findViewById(R.id.switchService).performClick();
        ShakeMusicService service = Host.startedService();
        Host.shake(4f);
        // A reading with no time since the last shake counts with it as one shake, so only the
        // first shake's pair of keys is sent.
        Host.reading(5f);
        assertEquals(asList(KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_NEXT), Host.sentKeys());

        // Once onDestroy has run, further shakes send no keys.
        service.onDestroy();
        Host.shake(4f);
        assertEquals(Collections.emptyList(), Host.sentKeys());
    }
}
