/*
 * Drives the OAuth sender flow end to end. setUp points the static endpoints of OauthSendGmail and
 * OauthSendOffice365 at local token, SMTP and Gmail API servers. fetchToken walks the sender page
 * from stored settings through the browser intent, the clipboard paste and the token request, and
 * sendTestMail confirms a send from the top page. Each test then checks what the matching server
 * received or which error the screen shows. The endpoint fields are static, so setUp reassigns
 * them before every test; a test that needs another port sets it after setUp and before
 * fetchToken.
 */
package jp.rallerel.logic.ALBLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import DorbeVex.mail.MakeMailContent;
import jp.rallerel.logic.ALBLO.preference.FragmentActivityCustom;
import jp.rallerel.logic.common.mail.OauthSendGmail;
import jp.rallerel.logic.common.mail.OauthSendOffice365;
import standin.Checker;
import standin.GmailApi;
import standin.Office365Smtp;
import standin.Phone;
import standin.PhoneRunner;
import standin.Tls;
import standin.TokenServer;

@RunWith(PhoneRunner.class)
public class OAuthTest {

    private TokenServer tokens;
    private Office365Smtp office365;
    private GmailApi gmail;
    private Phone phone;
    private FragmentActivityCustom settings;

    @Before
    public void setUp() throws Exception {
        Tls.trust();
        tokens = new TokenServer();
        // Both mail servers are built on the one TokenServer created above, so it must exist
        // first, and tearDown closes it last.
        office365 = new Office365Smtp(tokens);
        gmail = new GmailApi(tokens);
        // These are static fields of the senders, so values persist from test to test; reassigning
        // them here keeps each test on the servers it just started: Gmail tokens go to the token
        // path, Office365 authorization to the server root, SMTP to the local Office365 port.
        OauthSendGmail.Gmail_TOKEN_URI = Uri.parse(tokens.url() + "token");
        OauthSendOffice365.Office365_AUTH_URI_FRONT = Uri.parse(tokens.url());
        OauthSendOffice365.Office365_HOST = "127.0.0.1";
        OauthSendOffice365.Office365_PORT = office365.port();
        phone = new Phone(new Checker());
    }

    @After
    public void tearDown() {
        // The phone stops before the servers, and tokens, which both mail servers were built on,
        // closes last.
        phone.stop();
        office365.close();
        gmail.close();
        tokens.close();
    }

    /** Opens the sender page with OAuth stored on, pastes a code and fetches the access token. */
    private PreferenceFragmentCompat fetchToken(String server) {
        // Port 25 and false are stored first; the edits below then switch the page to OAuth for
        // the given server, where "0" leads to the Gmail refresh key and "1" to the Office365 one
        // in the tests below.
        phone.storeMailSettings(25, false);
        phone.preferences().edit().putBoolean("oauth", true).putString("oauthAuthenticationServerDivision", server)
                .putString("oauthClientId", "client-1").putString("oauthSecretId", "secret-1")
                .putString("oauthTenantId", "tenant-1").putString("smtpAccount", "sender@example.com").commit();
        // Started after the commit, so the stored values are in place when the settings open.
        phone.start();
        settings = phone.openSettings().get();
        Ui.tap(Ui.page(settings), "key_smtp");
        PreferenceFragmentCompat page = Ui.page(settings);

        Ui.tap(page, "oauthGetAuthorizationCode");
        // The authorization step launches a VIEW intent for a result, and its URL must carry the
        // stored client id.
        Intent browser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("client_id=client-1"));

        // Puts the code on the clipboard; tapping the attach row must read it from there and store
        // it as oauthAuthenticationCode.
        phone.app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("code", "code-123"));
        Ui.tap(page, "oauthAuthenticationCodeAttached");
        assertEquals("code-123", phone.preferences().getString("oauthAuthenticationCode", ""));

        Ui.tap(page, "oauthGetAccessToken");
        // The token exchange is not done when the tap returns, so the test hands phone.run the
        // condition that a non-empty access token is stored, with a limit of 10000, then checks
        // that the server issued that token and that its lifetime was saved as a long.
        assertTrue(phone.run(() -> !phone.preferences().getString("oauthAccessToken", "").isEmpty(), 10000));
        assertTrue(tokens.issued(phone.preferences().getString("oauthAccessToken", "")));
        assertEquals(TokenServer.EXPIRES_IN, phone.preferences().getLong("oauthExpiresInSeconds", 0));
        return page;
    }

    /** Goes back to the top page and sends the measurement test mail. */
    private void sendTestMail() {
        // Back returns to the top page, where the test-send button sits inside the sendTest row.
        Ui.back(settings);
        PreferenceFragmentCompat top = Ui.page(settings);
        // Ui.row lays the list out first, so the row's view and its button exist to click.
        Ui.row(top, "sendTest").findViewById(R.id.sendTest_btn).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first item of the choice dialog and confirms with the positive button, which
        // starts the send.
        shadowOf(choice).clickOnItem(0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Ui.shows matches a TextView's whole text, so the shown message must be exactly the fixed
     * failure line, a newline, then the reason.
     */
    private boolean showsSendError(String reason) {
        return Ui.shows(settings, "メールの送信に失敗しました。\n" + reason);
    }

    /**
     * Checks the raw message text: one To header and both Cc addresses, joined by a comma and
     * space in the order they were given.
     */
    private static void assertRecipients(String mail) {
        assertTrue(mail.contains("To: to@example.com"));
        assertTrue(mail.contains("Cc: cc1@example.com, cc2@example.com"));
    }

    @Test
    public void office365TokenIsFetchedAndMailGoesThroughXoauth2() {
        fetchToken("1");
        // Server "1" must store its refresh token under the Office365 key.
        assertFalse(phone.preferences().getString("oauthRefreshTokenOffice365", "").isEmpty());

        sendTestMail();
        assertTrue(phone.run(() -> !office365.messages().isEmpty(), 20000));
        assertRecipients(office365.messages().get(0));
    }

    @Test
    public void gmailTokenIsFetchedAndMailGoesThroughGmailApi() {
        fetchToken("0");
        assertFalse(phone.preferences().getString("oauthRefreshTokenGmail", "").isEmpty());

        sendTestMail();
        assertTrue(phone.run(() -> !gmail.messages().isEmpty(), 20000));
        String mail = gmail.messages().get(0);
        assertRecipients(mail);
        // The body must carry the measurement line, with the Phone coordinates between the leading
        // value and the account fields.
        assertTrue(mail.contains("0.0," + Phone.LATITUDE + "," + Phone.LONGITUDE + ",user1,,A123,Tokyo,,3"));
    }

    @Test
    public void staleGmailTokenIsRefreshedAndTheMailSentAgain() {
        fetchToken("0");
        // Replaces the fresh token with "stale-token" and sets a refresh token; the last assertion
        // needs the stored token to be one the server issued, so the send must have stored a new
        // one.
        phone.preferences().edit().putString("oauthAccessToken", "stale-token")
                .putString("oauthRefreshTokenGmail", "refresh-1").commit();

        sendTestMail();
        assertTrue(phone.run(() -> !gmail.messages().isEmpty(), 20000));
        assertRecipients(gmail.messages().get(0));
        assertTrue(tokens.issued(phone.preferences().getString("oauthAccessToken", "")));
    }

    @Test
    public void gmailRefreshThatFailsEndsTheSendWithAnError() {
        fetchToken("0");
        phone.preferences().edit().putString("oauthAccessToken", "stale-token")
                .putString("oauthRefreshTokenGmail", "refresh-1").commit();
        // With the token server closed the refresh cannot succeed, and the test expects the
        // settings error and no Gmail message.
        tokens.close();

        sendTestMail();
        assertTrue(phone.run(() -> showsSendError("メールの設定を確認してください。"), 20000));
        assertTrue(gmail.messages().isEmpty());
    }

    @Test
    public void gmailMessageThatCannotBeWrittenEndsTheSend() throws Exception {
        phone.start();
        // Builds a sender directly, without the settings flow, holding the literal token "token".
        OauthSendGmail sender = new OauthSendGmail("sender@example.com", "client-1", "secret-1", "tenant-1",
                "token", TokenServer.EXPIRES_IN);
        // Only a path is formed; no file is written there, so the attachment cannot be read when
        // the message is built.
        String photo = new File(phone.app.getFilesDir(), "20261201093000.jpg").getPath();
        sender.setMailContent(MakeMailContent.makeMailContent("subject", "sender@example.com", "to@example.com", "",
                "body", photo, "20261201093000.jpg"));
        AtomicReference<String> result = new AtomicReference<>();
        // send_gmail runs on its own thread and its result lands in the reference, which the
        // condition given to phone.run checks.
        new Thread(() -> result.set(sender.send_gmail())).start();
        assertTrue(phone.run(() -> result.get() != null, 10000));
        // Any result other than the success code passes.
        assertNotEquals(OauthSendGmail.SENDMAIL_RESULT_SUCCESS, result.get());
    }

    @Test
    public void office365ServerThatNeverAnswersTimesOut() throws Exception {
        // Port 0 binds a free port; connections land in the socket's backlog but the test never
        // answers them, and try-with-resources closes the socket at the end.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Set after setUp and before fetchToken, this overrides the SMTP port setUp stored.
            OauthSendOffice365.Office365_PORT = silent.getLocalPort();
            fetchToken("1");
            sendTestMail();
            // The larger 75000 limit leaves room for the sender's own timeout to run out before
            // the timeout message appears.
            assertTrue(phone.run(() -> showsSendError("通信がタイムアウトしました。"), 75000));
        }
    }
}
