/*
 * Runs the Alblo measurement screen end to end on a simulated phone driven by a Checker, with
 * GreenMail as the SMTP server. Most tests store mail settings with an alert address, start the
 * phone and wait for a screen or message, then check the shown value, the received mails and the
 * kept files. Others switch the run mode or the config, unplug the checker, stop the analysis
 * thread between reads, or save a recording level and restart.
 */
package jp.rallerel.logic.ALBLO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Address;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import DorbeVex.AbstractAnalysisThread;
import DorbeVex.settings.AlbloConfig;
import DorbeVex.settings.RunMode;
import DorbeVex.view.MeasurementView;
import standin.Checker;
import standin.Phone;
import standin.PhoneRunner;

@RunWith(PhoneRunner.class)
public class MeasurementTest {

    /**
     * The common error text that the activity writes into errMsg1.
     */
    private static final String ERROR = "測定できませんでした。もう一度測定してください。";

    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private Phone phone;

    @Before
    public void setUp() {
        greenMail.start();
        greenMail.setUser("sender@example.com", "sender", "secret");
    }

    @After
    public void tearDown() {
        phone.stop();
        greenMail.stop();
    }

    /** Runs a measurement of the value and waits for its result screen. */
    private Alblo measure(Checker checker) {
        // Waits up to 40 s for the result screen and returns the started activity.
        phone = new Phone(checker);
        phone.storeMailSettings(greenMail.getSmtp().getPort(), true);
        Alblo alblo = phone.start();
        assertTrue(phone.run(() -> phone.screen() == MeasurementView.CONTENT_TYPE_RESULT, 40000));
        return alblo;
    }

    private String text(int id) {
        return ((TextView) phone.alblo.findViewById(id)).getText().toString();
    }

    /**
     * Empty string when the files directory has no entries or cannot be listed.
     */
    private String keptFiles() {
        String[] names = phone.app.getFilesDir().list();
        return names == null ? "" : String.join(",", names);
    }

    @Test
    public void measurementShowsValueAndMailsItWithPhotoAndAlert() throws Exception {
        measure(Checker.measurement("5.21"));
        assertEquals("5.21 mg/L", text(R.id.valueView));
        // Five deliveries: three for the measurement mail (to and two cc) and two for the alert
        // (to and cc).
        assertTrue(greenMail.waitForIncomingEmail(10000, 5));
        String uuid = phone.preferences().getString("uuId", "");

        MimeMessage mail = Arrays.stream(greenMail.getReceivedMessages())
                .filter(m -> recipients(m, MimeMessage.RecipientType.TO).equals("[to@example.com]")).findFirst().get();
        // The subject is the uuid, an underscore and the 14-digit stamp set at the C signal; the
        // photo attachment reuses it with .jpg.
        assertTrue(mail.getSubject().matches(uuid + "_\\d{14}"));
        assertEquals("[cc1@example.com, cc2@example.com]", recipients(mail, MimeMessage.RecipientType.CC));
        Multipart parts = (Multipart) mail.getContent();
        // After the value, the body carries Phone's latitude and longitude, which the activity got
        // from location updates.
        assertEquals("5.21," + Phone.LATITUDE + "," + Phone.LONGITUDE + ",user1,,A123,Tokyo,,3",
                parts.getBodyPart(0).getContent().toString().trim());
        assertEquals(mail.getSubject() + ".jpg", parts.getBodyPart(1).getFileName());
        byte[] jpeg = parts.getBodyPart(1).getInputStream().readAllBytes();
        assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, Arrays.copyOf(jpeg, 2));

        MimeMessage alert = Arrays.stream(greenMail.getReceivedMessages())
                .filter(m -> recipients(m, MimeMessage.RecipientType.TO).equals("[alert@example.com]")).findFirst().get();
        assertEquals("アラートメール", alert.getSubject());
        assertEquals("[alertcc@example.com]", recipients(alert, MimeMessage.RecipientType.CC));
        // Successful sends delete every mail file.
        assertEquals("", keptFiles());

        // In MANUAL mode the finish button returns to the connect screen.
        phone.alblo.findViewById(R.id.sendFinishBtn).performClick();
        assertTrue(phone.run(() -> phone.screen() == MeasurementView.CONTENT_TYPE_CONNECT, 5000));
    }

    @Test
    public void valueFromACheckerThatPausesIsReadWhole() {
        // Per the test name, this checker pauses during the value, which must still be read whole.
        measure(Checker.measurement("3.47", 0.6));
        assertEquals("3.47 mg/L", text(R.id.valueView));
    }

    @Test
    public void autoRunModeMeasuresAgainWithoutFinishButton() throws Exception {
        phone = new Phone(Checker.measurement("0.30"));
        phone.storeMailSettings(greenMail.getSmtp().getPort(), true);
        phone.start();
        assertEquals(RunMode.MANUAL, AlbloConfig.getRunMode());
        // After start, the private static AlbloConfig field rMode is set to AUTO by reflection, so
        // _finishMeasurement no longer waits for the button. A new analysis starting while the
        // result screen stays up proves that; MANUAL is restored at the end for later tests.
        Field mode = AlbloConfig.class.getDeclaredField("rMode");
        mode.setAccessible(true);
        mode.set(null, RunMode.AUTO);
        assertTrue(phone.run(() -> phone.screen() == MeasurementView.CONTENT_TYPE_RESULT, 40000));
        assertTrue(phone.run(() -> AbstractAnalysisThread.analysisFlg, 5000));
        assertEquals(MeasurementView.CONTENT_TYPE_RESULT, phone.screen());
        assertFalse(phone.alblo.findViewById(R.id.sendFinishBtn).isShown());
        mode.set(null, RunMode.MANUAL);
    }

    /** res/raw/config naming an analysis class that doesn't exist. */
    @Implements(Resources.class)
    public static class UnknownAnalysisClassConfig extends ShadowResources {
        @Implementation
        protected InputStream openRawResource(int id) {
            // Every raw resource read returns this text, whatever the id, naming a class that
            // cannot be loaded.
            return new ByteArrayInputStream("analysis_class=DorbeVex.tanita.FC2000AnalysisThread\nrunMode=manual\n".getBytes());
        }
    }

    @Test
    @Config(shadows = UnknownAnalysisClassConfig.class)
    public void unknownAnalysisClassShowsErrorAndStartsNoMeasurement() {
        phone = new Phone(Checker.countdown());
        phone.start();
        assertTrue(phone.run(() -> ERROR.equals(text(R.id.errMsg1)), 2000));
        // the checker's countdown would show the device start screen within 3 s
        assertFalse(phone.run(() -> phone.screen() != MeasurementView.CONTENT_TYPE_CONNECT, 4000));
    }

    @Test
    public void zeroValueSendsNoAlertMail() throws Exception {
        measure(Checker.measurement("0.00"));
        assertEquals("0.00 mg/L", text(R.id.valueView));
        // Three deliveries for the measurement mail; the extra second gives any late alert mail
        // time to arrive before counting.
        assertTrue(greenMail.waitForIncomingEmail(10000, 3));
        Thread.sleep(1000);
        assertEquals(3, greenMail.getReceivedMessages().length);
        assertEquals(0, greenMail.getReceivedMessagesForDomain("alert@example.com").length);
    }

    @Test
    public void refusedSendKeepsMailFilesAndSaysSo() {
        phone = new Phone(Checker.measurement("0.12"));
        phone.storeMailSettings(greenMail.getSmtp().getPort(), true);
        phone.preferences().edit().putString("smtpPassword", "wrong").commit();
        phone.start();
        assertTrue(phone.run(() -> phone.screen() == MeasurementView.CONTENT_TYPE_RESULT, 40000));
        // The message shown when either mail fails.
        assertEquals("メールを送信できませんでした。設定画面から再送信してください。", text(R.id.errMsg1));
        String files = keptFiles();
        // Three files sharing one 14-digit stamp, ending .txt, .jpg and _alert.txt, in any order.
        assertTrue(files, files.matches("(\\d{14}(\\.txt|\\.jpg|_alert\\.txt),?){3}"));
    }

    @Test
    public void checkerStoppingAfterCountdownTimesOutAndStartsOver() {
        // The checker counts down but sends no result: the device start screen, then the common
        // error on the connect screen, then a new analysis within 2 s.
        phone = new Phone(Checker.countdown());
        phone.start();
        assertTrue(phone.run(() -> phone.screen() == MeasurementView.CONTENT_TYPE_DEVICE_START, 10000));
        assertTrue(phone.run(() -> ERROR.equals(text(R.id.errMsg1)), 15000));
        assertEquals(MeasurementView.CONTENT_TYPE_CONNECT, phone.screen());
        assertTrue(phone.run(() -> AbstractAnalysisThread.analysisFlg, 2000));
    }

    @Test
    public void unpluggingFailsTheMeasurementUntilPluggedAgain() {
        phone = new Phone(new Checker());
        phone.start();
        assertTrue(phone.run(() -> AbstractAnalysisThread.analysisFlg, 5000));
        // While unplugged the flow thread polls the plug instead of analysing, so analysisFlg
        // stays false until the checker is plugged in again.
        phone.plug(false);
        assertTrue(phone.run(() -> ERROR.equals(text(R.id.errMsg1)), 5000));
        assertFalse(AbstractAnalysisThread.analysisFlg);
        phone.plug(true);
        assertTrue(phone.run(() -> AbstractAnalysisThread.analysisFlg, 5000));
    }

    @Test
    public void stopBetweenTwoReadsEndsTheAnalysisThreadWithoutACrash() throws Exception {
        phone = new Phone(new Checker());
        phone.start();
        assertTrue(phone.run(() -> AbstractAnalysisThread.analysisFlg, 5000));
        // Finds the running analysis thread and records any uncaught exception it throws.
        Thread analysis = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof AbstractAnalysisThread && t.isAlive()).findFirst().get();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        analysis.setUncaughtExceptionHandler((t, e) -> crash.set(e));
        // Holding the lock makes the analysis thread block before its next read; stop_ is called
        // while it waits, and the thread must then end within 5 s without throwing.
        synchronized (AbstractAnalysisThread.lock) {
            // the analysis thread comes to wait for the lock before its next read
            Thread.sleep(500);
            AbstractAnalysisThread.stop_();
        }
        analysis.join(5000);
        assertFalse(analysis.isAlive());
        assertNull(crash.get());
    }

    @Test
    public void autoAdjustSavesTheLevelThatTheNextStartUses() {
        // The auto adjustment listens to this checker: silence, a short A tone, then silence
        // again.
        phone = new Phone(new Checker().silence(5.0).tone('A', 0.45).silence(2.0));
        phone.start();
        Ui.row(Ui.page(phone.openSettings().get()), "recordAutoAdjust")
                .findViewById(R.id.recordAutoAdjust_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(phone.run(() -> "録音レベルを保存しました。".equals(
                String.valueOf(shadowOf(dialog).getMessage())), 20000));
        // The adjusted level is saved under noVolume; the next start must load it into
        // AbstractAnalysisThread, as onCreate does when the key exists.
        int level = phone.preferences().getInt("noVolume", 0);
        assertTrue(String.valueOf(level), level > 50);
        phone.stop();

        phone = new Phone(new Checker());
        phone.start();
        assertEquals(level, AbstractAnalysisThread.getNoVolume());
    }

    private static String recipients(MimeMessage m, jakarta.mail.Message.RecipientType type) {
        try {
            // Arrays.toString gives the "[a, b]" form that the assertions compare against.
            Address[] a = m.getRecipients(type);
            return Arrays.toString(a);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
