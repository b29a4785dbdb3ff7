package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import DorbeVex.AbstractAnalysisThread;
import DorbeVex.view.MeasurementView;
import jp.rallerel.logic.ALBLO.preference.FragmentActivityCustom;
import jp.rallerel.logic.ALBLO.Alblo;

/**
 * Stand-in for the phone around the app: permissions granted, the checker in the headset jack,
 * a location, a front camera, the mail settings as a user types them, and the display
 * (Surfaces). run() lets the main thread work as the system would, until a condition holds.
 */
public final class Phone {

    public static final double LATITUDE = 35.681236;
    public static final double LONGITUDE = 139.767125;

    public final Application app = RuntimeEnvironment.getApplication();
    public final Surfaces surfaces = new Surfaces();
    public ActivityController<Alblo> controller;
    public Alblo alblo;

    public Phone(Checker checker) {
        // a phone starts the app in a new process: no noise floor measured, no signal heard yet,
        // no analysis class loaded
        AbstractAnalysisThread.setNoVolume(0);
        try {
            Field analysis = AbstractAnalysisThread.class.getDeclaredField("audioAnalysis");
            analysis.setAccessible(true);
            analysis.setInt(null, DorbeVex.Signal.E_SIGNAL);
            Field analysisClass = DorbeVex.settings.AlbloConfig.class.getDeclaredField("anaClass");
            analysisClass.setAccessible(true);
            analysisClass.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        plug(true);
        JpegCamera.addFrontCamera();
        ShadowAudioRecord.setSource(checker);
    }

    public void plug(boolean in) {
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(in);
    }

    public SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The mail settings as a user types them, sending through SMTP at 127.0.0.1:port. */
    public void storeMailSettings(int port, boolean alert) {
        SharedPreferences.Editor e = preferences().edit()
                .putString("receiveMailAdr", "to@example.com")
                .putString("receiveMailAdrCc1", "cc1@example.com")
                .putString("receiveMailAdrCc2", "cc2@example.com")
                .putString("senderMailAdr", "sender@example.com")
                .putString("smtpAddress", "127.0.0.1")
                .putString("smtpPort", String.valueOf(port))
                .putString("smtpAccount", "sender")
                .putString("smtpPassword", "secret")
                .putBoolean("smtpSSL", false)
                .putString("edittextKey1", "user1")
                .putString("edittextKey3", "A123")
                .putString("edittextKey4", "Tokyo");
        if (alert) {
            e.putString("receiverAlertMailAdr", "alert@example.com")
                    .putString("receiverAlertMailAdrCc1", "alertcc@example.com");
        }
        e.commit();
    }

    public Alblo start() {
        controller = Robolectric.buildActivity(Alblo.class).setup();
        alblo = controller.get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        return alblo;
    }

    /** Lets the main thread work until the condition holds; false after timeoutMs. */
    public boolean run(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (alblo != null && !alblo.isDestroyed()) {
                surfaces.sync(alblo.getWindow().getDecorView());
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Which measurement screen shows (MeasurementView.CONTENT_TYPE_*). */
    public int screen() {
        try {
            MeasurementView view = alblo.findViewById(jp.rallerel.logic.ALBLO.R.id.measurementView);
            Field type = MeasurementView.class.getDeclaredField("_contentType");
            type.setAccessible(true);
            return type.getInt(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the settings button and shows the settings screen it starts. */
    public ActivityController<FragmentActivityCustom> openSettings() {
        alblo.findViewById(jp.rallerel.logic.ALBLO.R.id.settingsOpenBtn).performClick();
        android.content.Intent intent = shadowOf(alblo).getNextStartedActivity();
        ActivityController<FragmentActivityCustom> settings =
                Robolectric.buildActivity(FragmentActivityCustom.class, intent).setup();
        run(() -> true, 0);
        return settings;
    }

    /** Ends the app as the system does, and waits for its threads to end. */
    public void stop() {
        controller.pause().stop().destroy();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowAudioRecord.clearSource();
    }
}
