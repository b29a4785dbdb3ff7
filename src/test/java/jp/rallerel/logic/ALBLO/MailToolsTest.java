/*
 * Drives the settings screen's test-mail and resend buttons on a simulated phone against an
 * in-process GreenMail SMTP server. Each test stores mail settings that point at the server's
 * port, starts the phone, opens the top settings page and clicks a row's button. It then checks
 * the dialog or on-screen message, the received mails, and which mail files remain in the app's
 * files directory. tearDown stops the phone before the server.
 */
package jp.rallerel.logic.ALBLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.rallerel.logic.ALBLO.preference.FragmentActivityCustom;
import standin.Checker;
import standin.Phone;
import standin.PhoneRunner;

@RunWith(PhoneRunner.class)
public class MailToolsTest {

    /**
     * A dynamic port avoids clashes; the real port reaches the app through storeMailSettings.
     */
    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private Phone phone;
    private FragmentActivityCustom settings;

    @Before
    public void setUp() {
        greenMail.start();
        // Tests that expect a refused send store a different password, so the login fails.
        greenMail.setUser("sender@example.com", "sender", "secret");
        phone = new Phone(new Checker());
    }

    @After
    public void tearDown() {
        phone.stop();
        greenMail.stop();
    }

    private PreferenceFragmentCompat openTopPage(boolean alert) {
        // The settings are stored before start so the app reads them; alert decides whether an
        // alert address is stored.
        phone.storeMailSettings(greenMail.getSmtp().getPort(), alert);
        phone.start();
        settings = phone.openSettings().get();
        return Ui.page(settings);
    }

    private boolean dialogSays(String message) {
        // Polls for up to 20 s while the phone runs, because sending finishes in the background
        // before the dialog appears.
        return phone.run(() -> message.equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
    }

    @Test
    public void testMailSendsMeasurementAndAlertMail() throws Exception {
        PreferenceFragmentCompat top = openTopPage(true);
        Ui.row(top, "sendTest").findViewById(R.id.sendTest_btn).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 1 are the measurement test mail and the alert test mail; both are chosen
        // before OK.
        shadowOf(choice).clickOnItem(0);
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(dialogSays("メールの送信が完了しました。"));
        // Waits for five deliveries across the two mails' recipients.
        assertTrue(greenMail.waitForIncomingEmail(5000, 5));
        String uuid = phone.preferences().getString("uuId", "");
        MimeMessage[] mails = greenMail.getReceivedMessagesForDomain("example.com");
        assertTrue(Arrays.stream(mails).anyMatch(m -> subject(m).startsWith(uuid + "_テストメール_")));
        assertTrue(Arrays.stream(mails).anyMatch(m -> subject(m).equals("アラートメール（テスト）")));
    }

    @Test
    public void alertTestMailCannotBeChosenWithoutAlertAddress() {
        PreferenceFragmentCompat top = openTopPage(false);
        Ui.row(top, "sendTest").findViewById(R.id.sendTest_btn).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Without an alert address the alert item stays unchecked, and with nothing chosen OK
        // remains disabled.
        shadowOf(choice).clickOnItem(1);
        assertFalse(choice.getListView().isItemChecked(1));
        assertFalse(choice.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    private File[] keepUnsentMail() throws Exception {
        // Writes the three files that a failed measurement send leaves behind, all under one
        // 14-digit stamp.
        File dir = phone.app.getFilesDir();
        File body = new File(dir, "20261201093000.txt");
        File photo = new File(dir, "20261201093000.jpg");
        File alert = new File(dir, "20261201093000_alert.txt");
        Files.writeString(body.toPath(), "0.25,35.0,139.0,user1,,,Tokyo,,3\r\n");
        Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
        Files.writeString(alert.toPath(), "0.25,35.0,139.0,user1,,,Tokyo,,3\r\n");
        return new File[] { body, photo, alert };
    }

    @Test
    public void resendSendsKeptMailAndDeletesIt() throws Exception {
        PreferenceFragmentCompat top = openTopPage(true);
        File[] kept = keepUnsentMail();
        Ui.row(top, "sendRetry").findViewById(R.id.sendRetry_btn).performClick();

        assertTrue(dialogSays("メールの送信が完了しました。"));
        assertTrue(greenMail.waitForIncomingEmail(5000, 5));
        String uuid = phone.preferences().getString("uuId", "");
        MimeMessage measurement = Arrays.stream(greenMail.getReceivedMessagesForDomain("example.com"))
                .filter(m -> subject(m).equals(uuid + "_20261201093000")).findFirst().get();
        Multipart parts = (Multipart) measurement.getContent();
        // The body part is the kept text without its CRLF, and the photo is attached under the
        // uuid-prefixed name; all three files must be gone afterwards.
        assertEquals("0.25,35.0,139.0,user1,,,Tokyo,,3", parts.getBodyPart(0).getContent().toString().trim());
        assertEquals(uuid + "_20261201093000.jpg", parts.getBodyPart(1).getFileName());
        assertTrue(Arrays.stream(greenMail.getReceivedMessages()).anyMatch(m -> subject(m).equals("アラートメール")));
        for (File f : kept) {
            assertFalse(f.getName(), f.exists());
        }
    }

    @Test
    public void refusedResendKeepsMailAndSaysSo() throws Exception {
        PreferenceFragmentCompat top = openTopPage(true);
        // A wrong password makes the SMTP login fail, so the settings screen shows the failure and
        // nothing is deleted.
        phone.preferences().edit().putString("smtpPassword", "wrong").commit();
        File[] kept = keepUnsentMail();
        Ui.row(top, "sendRetry").findViewById(R.id.sendRetry_btn).performClick();

        assertTrue(phone.run(() -> Ui.shows(settings, "メールの送信に失敗しました。\nメールの設定を確認してください。"), 20000));
        for (File f : kept) {
            assertTrue(f.getName(), f.exists());
        }
    }

    @Test
    public void resentSubjectKeepsAWordBeforeAnUnderscore() throws Exception {
        PreferenceFragmentCompat top = openTopPage(false);
        // Only the measurement mail goes out, since no alert address is stored; the word before
        // the underscore stays in the subject after the uuid.
        Files.writeString(new File(phone.app.getFilesDir(), "site_20261201093000.txt").toPath(), "0.25,,,,,,,,3\r\n");
        Ui.row(top, "sendRetry").findViewById(R.id.sendRetry_btn).performClick();

        assertTrue(dialogSays("メールの送信が完了しました。"));
        String uuid = phone.preferences().getString("uuId", "");
        assertEquals(uuid + "_site_20261201093000", subject(greenMail.getReceivedMessages()[0]));
    }

    @Test
    public void resendTappedAgainAfterCancelSendsEachMailOnce() throws Exception {
        PreferenceFragmentCompat top = openTopPage(false);
        // Ten kept bodies whose stamps end in 10 to 19.
        for (int i = 10; i < 20; i++) {
            Files.writeString(new File(phone.app.getFilesDir(), "202612010930" + i + ".txt").toPath(), "0.25,,,,,,,,3\r\n");
        }
        View resend = Ui.row(top, "sendRetry").findViewById(R.id.sendRetry_btn);
        // Taps resend, confirms the latest dialog, taps resend again, runs 3 s, then taps once
        // more. The test passes only if every file is gone and the thirty deliveries carry ten
        // distinct subjects, so no mail went out twice.
        resend.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        resend.performClick();

        // the cancelled resend ends after its current mail; then the rest go out
        phone.run(() -> false, 3000);
        resend.performClick();
        assertTrue(phone.run(() -> phone.app.getFilesDir().list().length == 0, 20000));
        // ten mails, each delivered to its three recipients
        MimeMessage[] mails = greenMail.getReceivedMessages();
        // Ten mails times three recipients each: the to address and two cc addresses.
        assertEquals(30, mails.length);
        assertEquals(10, Arrays.stream(mails).map(MailToolsTest::subject).distinct().count());
    }

    @Test
    public void resendWithNoKeptMailSaysNone() {
        PreferenceFragmentCompat top = openTopPage(true);
        Ui.row(top, "sendRetry").findViewById(R.id.sendRetry_btn).performClick();
        assertTrue(dialogSays("未送信のメールはありません。"));
    }

    /**
     * Wraps the checked exception so that subject can be used inside stream lambdas.
     */
    private static String subject(MimeMessage m) {
        try {
            return m.getSubject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
