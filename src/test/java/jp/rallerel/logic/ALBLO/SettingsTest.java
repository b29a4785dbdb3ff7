/*
 * Exercises the settings screen through Ui as a user would: opening each page from the top page,
 * typing into preference dialogs, pressing Back and switching the OAuth server. setUp stores mail
 * settings with port 25, and open starts the app at most once per test before launching the
 * settings activity. The activity's controller is kept so a test can destroy and reopen it.
 * Assertions read both what the pages show and what landed in the shared preferences.
 */
package jp.rallerel.logic.ALBLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import jp.rallerel.logic.ALBLO.preference.FragmentActivityCustom;
import jp.rallerel.logic.ALBLO.preference.FromAddressFragmentCustom;
import jp.rallerel.logic.ALBLO.preference.OptionFragmentCustom;
import jp.rallerel.logic.ALBLO.preference.ToAddressAlertFragmentCustom;
import jp.rallerel.logic.ALBLO.preference.ToAddressNormalFragmentCustom;
import jp.rallerel.logic.ALBLO.preference.TopFragmentCustom;
import standin.Checker;
import standin.Phone;
import standin.PhoneRunner;

@RunWith(PhoneRunner.class)
public class SettingsTest {

    private Phone phone;
    private ActivityController<FragmentActivityCustom> controller;
    private FragmentActivityCustom settings;

    @Before
    public void setUp() {
        phone = new Phone(new Checker());
        phone.storeMailSettings(25, true);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private void open() {
        // Starts the app only on the first call; a second open in the same test reuses the running
        // app and only launches a new settings activity.
        if (phone.alblo == null) {
            phone.start();
        }
        controller = phone.openSettings();
        settings = controller.get();
    }

    @Test
    public void topPageShowsVersionAndUuidAndOpensEachPage() {
        open();
        PreferenceFragmentCompat top = Ui.page(settings);
        assertTrue(top instanceof TopFragmentCustom);
        assertEquals("1.2.1.8", Ui.summary(top, "screen_key4"));
        String uuid = phone.preferences().getString("uuId", "");
        // 36 characters is the length of a hyphenated UUID string, 32 hex digits and 4 hyphens;
        // the same value must show as the summary of screen_key5.
        assertEquals(36, uuid.length());
        assertEquals(uuid, Ui.summary(top, "screen_key5"));

        // Each pair is a row key on the top page and the fragment class it must open; Back from
        // each must land on the top page again, so every tap in the loop starts from the top.
        Object[][] pages = { { "key_mail", ToAddressNormalFragmentCustom.class },
                { "key_alert", ToAddressAlertFragmentCustom.class }, { "key_smtp", FromAddressFragmentCustom.class },
                { "key_option", OptionFragmentCustom.class } };
        for (Object[] p : pages) {
            Ui.tap(Ui.page(settings), (String) p[0]);
            assertEquals(p[1], Ui.page(settings).getClass());
            Ui.back(settings);
            assertTrue(Ui.page(settings) instanceof TopFragmentCustom);
        }
    }

    @Test
    public void settingsButtonOpensTopPageEachTime() {
        open();
        Ui.tap(Ui.page(settings), "key_option");
        assertTrue(Ui.page(settings) instanceof OptionFragmentCustom);
        // Destroys the activity while the option page is open; reopening must show the top page,
        // so the page last shown is not restored.
        controller.pause().stop().destroy();
        open();
        assertTrue(Ui.page(settings) instanceof TopFragmentCustom);
    }

    @Test
    public void pageSavesTypedValuesAndShowsThemMasked() {
        open();
        Ui.tap(Ui.page(settings), "key_smtp");
        PreferenceFragmentCompat page = Ui.page(settings);
        // Each type confirms with the dialog's OK button, after which the value must already be in
        // preferences.
        Ui.type(page, "smtpAddress", "smtp.example.com");
        Ui.type(page, "smtpPassword", "pass1234");
        assertEquals("smtp.example.com", phone.preferences().getString("smtpAddress", ""));
        assertEquals("pass1234", phone.preferences().getString("smtpPassword", ""));
        assertEquals("smtp.example.com", Ui.summary(page, "smtpAddress"));
        // The password summary is masked, while the address shows as typed.
        assertEquals("********", Ui.summary(page, "smtpPassword"));
    }

    @Test
    public void backOnInvalidValueStaysWithMessageUntilValid() {
        open();
        // Columns are the page row key, the preference key, the invalid input and the message Back
        // must show: 65536 is one above the largest port, "a,b" holds a comma, "to @example.com"
        // holds a space, and the last input is empty.
        String[][] cases = {
                { "key_mail", "receiveMailAdr", "to @example.com", "送信先メール設定の送信先メールアドレスは空白を含まない半角文字で入力してください。" },
                { "key_smtp", "smtpPort", "65536", "送信元設定のポート番号は0～65535の数字で入力してください。" },
                { "key_option", "edittextKey1", "a,b", "オプション設定のアカウント名にカンマは使用できません。" },
                { "key_option", "edittextKey3", "", "オプション設定の社員番号を入力してください。" } };
        for (String[] c : cases) {
            // The valid value from setUp's stored settings is read before editing, so it can be
            // typed back to let Back leave the page.
            String valid = phone.preferences().getString(c[1], "");
            Ui.tap(Ui.page(settings), c[0]);
            Ui.type(Ui.page(settings), c[1], c[2]);
            Ui.back(settings);
            // An invalid value keeps Back on the same page with the message shown; only after the
            // valid value is restored does Back return to the top, which the next case needs.
            assertFalse(Ui.page(settings) instanceof TopFragmentCustom);
            assertTrue(c[3], Ui.shows(settings, c[3]));
            Ui.type(Ui.page(settings), c[1], valid);
            Ui.back(settings);
            assertTrue(Ui.page(settings) instanceof TopFragmentCustom);
        }
    }

    @Test
    public void oauthSenderPageShowsOauthRowsPerServer() {
        // With OAuth on and no server stored, the page must show the client and secret id rows,
        // hide the tenant id, and hide the SMTP address and SSL rows.
        phone.preferences().edit().putBoolean("oauth", true).putString("oauthClientId", "client-1").commit();
        open();
        Ui.tap(Ui.page(settings), "key_smtp");
        PreferenceFragmentCompat page = Ui.page(settings);
        assertFalse(page.findPreference("smtpAddress").isVisible());
        assertFalse(page.findPreference("smtpSSL").isVisible());
        assertTrue(page.findPreference("oauthClientId").isVisible());
        assertTrue(page.findPreference("oauthSecretId").isVisible());
        assertFalse(page.findPreference("oauthTenantId").isVisible());

        DropDownPreference server = page.findPreference("oauthAuthenticationServerDivision");
        // setValue alone does not call the change listener, so this mimics a user pick: the
        // listener runs first and the value is set only if it accepts.
        if (server.callChangeListener("1")) {
            server.setValue("1");
        }
        assertFalse(page.findPreference("oauthSecretId").isVisible());
        assertTrue(page.findPreference("oauthTenantId").isVisible());
        assertEquals("Office365", Ui.summary(page, "oauthAuthenticationServerDivision"));
        // A null default lets the test tell an empty stored string from a missing key: switching
        // the server must write an empty client id and sender address.
        assertEquals("", phone.preferences().getString("oauthClientId", null));
        assertEquals("", phone.preferences().getString("senderMailAdr", null));
    }
}
