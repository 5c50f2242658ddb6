package com.obravik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.vending.billing.PlayStoreBillingService;
import com.obravik.app.MainActivity;
import com.obravik.service.ShakeMusicService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Does the phone's part that Robolectric leaves out, and starts activities as the system would. */
public final class Host {
    /**
     * The resolve info and the binding below are both registered for this intent.
     */
    static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    static CoreApplication app() {
        return (CoreApplication) RuntimeEnvironment.getApplication();
    }

    static MainActivity startMain() {
        return (MainActivity) start(new Intent(app(), MainActivity.class));
    }

    /** Runs the service the app last asked to start, as the system would. */
    static ShakeMusicService startedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        // startCommand runs onStartCommand with flags 0 and startId 1, as a first start would.
        return Robolectric.buildService(ShakeMusicService.class, intent).create().startCommand(0, 1).get();
    }

    /** An accelerometer reading of that many g, a second after the last one. */
    static void shake(float g) {
        // A second on the clock keeps this reading apart from the previous one, which would
        // otherwise count as the same shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reading(g);
    }

    /** An accelerometer reading of that many g, now. */
    static void reading(float g) {
        SensorManager sensors = app().getSystemService(SensorManager.class);
        // All the force is on the z axis in m/s², so 4 g gives a magnitude of 4 × 9.80665. The
        // timestamp comes from the test clock advanced above.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0f, 0f, g * SensorManager.GRAVITY_EARTH})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** The key codes of the media keys sent since the last call. */
    static List<Integer> sentKeys() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent event : shadowOf(audio).getDispatchedMediaKeyEvents()) keys.add(event.getKeyCode());
        // Cleared after reading, so each call sees only the keys sent since the last one.
        shadowOf(audio).clearDispatchedMediaKeyEvents();
        return keys;
    }

    static boolean vibrating() {
        return shadowOf(app().getSystemService(Vibrator.class)).isVibrating();
    }

    static String startedUri() {
        // Consumes the next started activity and returns its data URI.
        return shadowOf(app()).getNextStartedActivity().getDataString();
    }

    /** The visible view showing that text. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Depth-first. The first match wins, and null means no view shows that text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void addAccelerometer() {
        shadowOf(app().getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The Play Store's billing service, as a phone that has the store would bind it. */
    static void bindBillingStandIn() {
        ComponentName store = new ComponentName("com.android.vending", PlayStoreBillingService.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = store.getPackageName();
        info.serviceInfo.name = store.getClassName();
        // One registration lets the intent resolve. The other hands the app this binder when it
        // binds.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(BILLING, info);
        IBinder binder = Robolectric.setupService(PlayStoreBillingService.class).onBind(BILLING);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(BILLING, store, binder);
    }

    /** The running-services list the phone would report. */
    static void reportRunning(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            list.add(info);
        }
        // Replaces the whole list, so with no arguments no service is reported running.
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(list);
    }

    /** Runs the main looper until the condition holds: the billing query answers from another thread. */
    static void waitFor(BooleanSupplier condition) {
        // 500 tries with 10 ms sleeps give about five seconds, plus idle time, before failing.
        for (int i = 0; i < 500; i++) {
            // Idling first runs callbacks that other threads posted to the main looper, so the
            // check sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The manifest's LAUNCHER activity, started as the phone's launcher does. */
    static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** The activity the app started last, created and shown; null when it started none. */
    static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Waits for the app to start an activity, then starts it. */
    static Activity awaitNext() {
        // peek leaves the intent queued so next can take it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // Only explicit intents work, because the component names the class to build.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and makes the activity visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what the new activity posted, such as a handover to the next screen.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
