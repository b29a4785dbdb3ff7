/*
 * Drives the sender-mail settings screen, in either plain SMTP mode or OAuth mode (Gmail or
 * Office365). It loads the preference layout, fills summaries and attaches listeners that switch
 * field visibility through setOauthMode and setDivisionMode. The OAuth flow runs in order: enter
 * client ID plus secret or tenant ID, open the browser for an authorization code, paste the code
 * from the clipboard, then fetch an access token in the background. All values live in the default
 * SharedPreferences under keys such as "oauthAccessToken" and "oauthExpiresInSeconds", which the
 * listeners, clear helpers and isInputCheck read and write.
 */
package DorbeVex.preference;

import DorbeVex.AlbloApplication;
import DorbeVex.mail.MakeMailContent;
import DorbeVex.settings.SettingInputCheck;
import DorbeVex.ui.SnackbarWarning;
import DorbeVex.util.LogUtilBase;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.concurrent.atomic.AtomicReference;

import javax.mail.internet.MimeMessage;

import jp.rallerel.logic.common.R;
import jp.rallerel.logic.common.mail.MailSendException;
import jp.rallerel.logic.common.mail.OAuthGetTokenRequest;
import jp.rallerel.logic.common.mail.OauthSendGmail;
import jp.rallerel.logic.common.mail.OauthSendOffice365;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

/**
 * Preference screen for the sending account; the superclass supplies the _init* helpers, summary
 * setters and the isInputCheck contract overridden below.
 */
public class FromAddressFragment extends PreferenceFragmentCompatEx {

    // Gmailによる送信
    public static final String OAUTH_DIVISION_GMAIL = "0";
    // Office365による送信
    public static final String OAUTH_DIVISION_OFFICE365 = "1";

    private int RC_AUTH = 100;
    private final AtomicReference<AuthorizationRequest> mAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();
    private AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
            OauthSendGmail.Gmail_AUTH_URI, OauthSendGmail.Gmail_TOKEN_URI);
    private AuthState authState = new AuthState(serviceConfig);
    private BrowserMatcher mBrowserMatcher = AnyBrowserMatcher.INSTANCE;
    // 認証コード取得用ブラウザの起動（結果は使用しない）
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {});

    /**
     * Loads the setting_smtp layout and hands this fragment's context to
     * FragmentManager.setFromAddressFragment; summaries and listeners are set later, in onStart.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(ResourceMapping.setting_smtp);
        FragmentManager.setFromAddressFragment(this.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // _init runs on every onStart, so summaries, visibility and the access-token status are
        // rebuilt from stored values each time the screen returns to the foreground, for example
        // after the browser used for the authorization code closes; listeners are replaced, not
        // stacked.
        _init(PreferenceManager.getDefaultSharedPreferences(getContext()));
    }

    // UI初期化
    public void _init(SharedPreferences sharedPref) {
        // The sharedPref passed in is captured by every listener lambda below, so all reads and
        // writes in the click handlers go to this same preferences object.
        LogUtilBase.d("MailSettingsActivity", "_init start");

        // SSL・OAuth表示用文言
        sslUseText = getString(ResourceMapping.ssl_use);
        sslNoUseText = getString(ResourceMapping.ssl_nouse);
        oauthUseText = getString(ResourceMapping.oauth_use);
        oauthNoUseText = getString(ResourceMapping.oauth_nouse);

        // Each key's stored value is shown through the superclass helpers; the password uses the
        // cipher variant instead of plain text.
        _initEditText(sharedPref, getString(R.string.pref_key_senderMailAdr));
        _initEditText(sharedPref, getString(R.string.pref_key_smtpAddress));
        _initEditText(sharedPref, getString(R.string.pref_key_smtpPort));
        _initEditText(sharedPref, getString(R.string.pref_key_smtpAccount));
        _initEditTextCipher(sharedPref, getString(R.string.pref_key_smtpPassword));
        _initCheckBox(sharedPref, getString(R.string.pref_key_smtpSSL));

        // The OAuth rows are wired up only when the oauth_visible bool resource is true; otherwise
        // setOauthMode(false) shows just the SMTP rows.
        if (getResources().getBoolean(R.bool.oauth_visible)) {
            _initCheckBox(sharedPref, "oauth");
            _initDropDown(sharedPref, "oauthAuthenticationServerDivision");
            _initEditText(sharedPref, "oauthClientId");
            _initEditText(sharedPref, "oauthSecretId");
            _initEditText(sharedPref, "oauthTenantId");
            _initEditText(sharedPref, "oauthAuthenticationCode");
            setAccessTokenSummary();

            // Initial visibility follows the saved checkbox state; this reference is also read
            // later by the dropdown listener.
            CheckBoxPreference oauth = findPreference("oauth");
            setOauthMode(oauth.isChecked());

            CheckBoxPreference preference_oauthSsl = findPreference("oauthSsl");
            // The new value arrives as a Boolean, so the cast is valid for a CheckBoxPreference;
            // returning true lets the preference store it.
            preference_oauthSsl.setOnPreferenceChangeListener((preference_, newValue) -> {
                setCheckBoxPreferenceSummary(preference_, getSSLText((Boolean) newValue));
                return true;
            });

            CheckBoxPreference preference_oauth = findPreference("oauth");
            // During a change callback the preference still holds the old value, so the visibility
            // switch uses newValue rather than isChecked().
            preference_oauth.setOnPreferenceChangeListener((preference_, newValue) -> {
                Boolean isChecked = (Boolean) newValue;
                setCheckBoxPreferenceSummary(preference_, getOauthText(isChecked));
                setOauthMode(isChecked);
                return true;
            });

            DropDownPreference preference_oauthAuthenticationServerDivision = findPreference("oauthAuthenticationServerDivision");
            // The entry value is parsed as an int and used as an index into the display entries,
            // so entry values must be "0", "1", … in the same order as the entries; for example
            // "1" shows entries[1] as the summary.
            preference_oauthAuthenticationServerDivision.setOnPreferenceChangeListener((preference_, newValue) -> {
                int index = Integer.parseInt(newValue.toString());

                DropDownPreference dropDownPreference = findPreference("oauthAuthenticationServerDivision");
                setDropDownPreferenceSummary(dropDownPreference, dropDownPreference.getEntries()[index].toString());

                onPreferenceChangeOther(dropDownPreference, newValue);

                // Visibility for the chosen provider changes only while OAuth is on; with OAuth
                // off the secret and tenant rows stay hidden.
                if (oauth.isChecked()) {
                    setDivisionMode(newValue.toString());
                }

                // Switching provider blanks every address, port, ID, code, account and password
                // field and clears the stored access token, so no credentials from one provider
                // carry over to the other; the refresh-token keys are not touched here.
                _initEditTextFreeText(getString(R.string.pref_key_senderMailAdr), "");
                _initEditTextFreeText(getString(R.string.pref_key_smtpAddress), "");
                _initEditTextFreeText(getString(R.string.pref_key_smtpPort), "");
                _initEditTextFreeText("oauthClientId", "");
                _initEditTextFreeText("oauthSecretId", "");
                _initEditTextFreeText("oauthTenantId", "");
                _initEditTextFreeText("oauthAuthenticationCode", "");
                _initEditTextFreeText(getString(R.string.pref_key_smtpAccount), "");
                _initEditTextFreeText(getString(R.string.pref_key_smtpPassword), "");
                clearAccessToken(sharedPref);

                return true;
            });

            Preference preference_oauthGetAuthorizationCode = findPreference("oauthGetAuthorizationCode");
            // Builds the provider's authorization URL from stored IDs and opens it in a browser;
            // the launcher's result is ignored, and the code comes back through the paste
            // preference below.
            preference_oauthGetAuthorizationCode.setOnPreferenceClickListener(preference_ -> {
                String url = null;
                String oauthAuthenticationServerDivision = ((DropDownPreference) findPreference("oauthAuthenticationServerDivision")).getValue();
                // The division is read from the dropdown, while the IDs are read from the stored
                // preferences.
                if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_GMAIL)) {
                    String oauthClientId = sharedPref.getString("oauthClientId", "");
                    if (oauthClientId.equals("")) {
                        SnackbarWarning.showSnackbar(getView(), "クライアントIDが入力されていません。");
                        return false;
                    } else {
                        // The old code and token are cleared before the browser opens, so a token
                        // can't be left paired with a code from an earlier request.
                        clearAuthenticationCd(sharedPref);
                        clearAccessToken(sharedPref);
                        url = OauthSendGmail.getUrlOauthGmail(oauthClientId);
                    }
                } else if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_OFFICE365)) {
                    String oauthClientId = sharedPref.getString("oauthClientId", "");
                    String oauthTenantId = sharedPref.getString("oauthTenantId", "");
                    if (oauthClientId.equals("")) {
                        SnackbarWarning.showSnackbar(getView(), "クライアントIDが入力されていません。");
                        return false;
                    } else if (oauthTenantId.equals("")) {
                        SnackbarWarning.showSnackbar(getView(), "テナントIDが入力されていません。");
                        return false;
                    } else {
                        clearAuthenticationCd(sharedPref);
                        clearAccessToken(sharedPref);
                        url = OauthSendOffice365.getUrlOauthOffice365(oauthClientId, oauthTenantId);
                    }
                }
                // url stays null when the division is neither "0" nor "1"; the click then does
                // nothing.
                if (url == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Launching can throw, for example ActivityNotFoundException when no app handles
                // the URL; the click then reports failure by returning false.
                try {
                    activityResultLauncher.launch(intent);
                } catch (Exception e) {
                    e.getMessage();
                    return false;
                }
                return true;
            });

            Preference preference_oauthGetAccessToken = findPreference("oauthGetAccessToken");
            // Exchanges the stored authorization code for an access token in the background; the
            // provider picks which IDs are required and which refresh-token key is written.
            preference_oauthGetAccessToken.setOnPreferenceClickListener(preference_ -> {
                String oauthAuthenticationServerDivision = ((DropDownPreference) findPreference("oauthAuthenticationServerDivision")).getValue();
                if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_GMAIL)) {
                    String oauthClientId = sharedPref.getString("oauthClientId", "");
                    String oauthSecretId = sharedPref.getString("oauthSecretId", "");
                    String oauthAuthenticationCode = sharedPref.getString("oauthAuthenticationCode", "");
                    // A missing client ID, secret or code returns false with no message, and no
                    // request is started.
                    if (oauthClientId.equals("") || oauthSecretId.equals("") || oauthAuthenticationCode.equals("")) {
                        return false;
                    }
                    // Disabled while the request runs so a second tap can't start a parallel
                    // exchange; onPostExecute enables it again whatever the outcome.
                    preference_.setEnabled(false);

                    AuthorizationCodeTokenRequest tokenRequest = getTokenUriGmail(oauthAuthenticationCode, oauthClientId, oauthSecretId, "authorization_code");
                    // The anonymous subclass reads isSuccess, tokenValue, expirationTime and
                    // refreshToken from the request object once it finishes.
                    OAuthGetTokenRequest getToken = new OAuthGetTokenRequest(tokenRequest) {
                        @Override
                        public void onPostExecute(String result) {
                            preference_.setEnabled(true);
                            if (isSuccess) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("oauthAccessToken", tokenValue);
                                editor.putLong("oauthExpiresInSeconds", expirationTime);
                                // An empty refresh token is not written, so a refresh token saved
                                // by an earlier exchange is kept.
                                if (!refreshToken.equals("")) {
                                    editor.putString("oauthRefreshTokenGmail", refreshToken);
                                }
                                editor.commit();
                                SnackbarWarning.showSnackbar(getView(), "アクセストークンの取得に成功しました。");
                            } else {
                                // If a token was already stored, a failure clears both code and
                                // token and tells the user to restart from the authorization-code
                                // step; with no token stored, only the failure message is shown.
                                if (!sharedPref.getString("oauthAccessToken", "").equals("")) {
                                    SnackbarWarning.showSnackbar(getView(), "アクセストークンの取得に失敗しました。認証コードの取得からやり直してください。");
                                    clearAuthenticationCd(sharedPref);
                                    clearAccessToken(sharedPref);
                                } else {
                                    SnackbarWarning.showSnackbar(getView(), "アクセストークンの取得に失敗しました。");
                                }
                            }
                            // Runs on both outcomes so the status line matches whatever the token
                            // key now holds.
                            setAccessTokenSummary();
                        }
                    };
                    getToken.execute(new Uri.Builder());
                    return true;
                } else if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_OFFICE365)) {
                    String oauthClientId = sharedPref.getString("oauthClientId", "");
                    String oauthTenantId = sharedPref.getString("oauthTenantId", "");
                    String oauthAuthenticationCode = sharedPref.getString("oauthAuthenticationCode", "");
                    // For Office365 the tenant ID replaces the secret as a required field; when a
                    // value is missing the click returns true, still without a request or message.
                    if (oauthClientId.equals("") || oauthTenantId.equals("") || oauthAuthenticationCode.equals("")) {
                        return true;
                    }
                    preference_.setEnabled(false);

                    AuthorizationCodeTokenRequest tokenRequest = getTokenUriOffice365(oauthAuthenticationCode, oauthClientId, oauthTenantId, "authorization_code");
                    OAuthGetTokenRequest getToken = new OAuthGetTokenRequest(tokenRequest) {
                        @Override
                        public void onPostExecute(String result) {
                            preference_.setEnabled(true);
                            if (isSuccess) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("oauthAccessToken", tokenValue);
                                editor.putLong("oauthExpiresInSeconds", expirationTime);
                                if (!refreshToken.equals("")) {
                                    editor.putString("oauthRefreshTokenOffice365", refreshToken);
                                }
                                // Office365 success also stores the redirect URI and grant type
                                // alongside the token.
                                editor.putString("redirect_uri", OauthSendOffice365.Office365_REDIRECT_URI.toString());
                                editor.putString("grant_type", "authorization_code");
                                editor.commit();
                                SnackbarWarning.showSnackbar(getView(), "アクセストークンの取得に成功しました。");
                            } else {
                                if (!sharedPref.getString("oauthAccessToken", "").equals("")) {
                                    SnackbarWarning.showSnackbar(getView(), "アクセストークンの取得に失敗しました。認証コードの取得からやり直してください。");
                                    clearAuthenticationCd(sharedPref);
                                    clearAccessToken(sharedPref);
                                } else {
                                    SnackbarWarning.showSnackbar(getView(), "アクセストークンの取得に失敗しました。");
                                }
                            }
                            setAccessTokenSummary();
                        }
                    };
                    getToken.execute(new Uri.Builder());
                    return true;
                }
                // Reached when the dropdown holds neither division value.
                return false;
            });

            Preference preference_oauthSendMailTest = findPreference("oauthSendMailTest");
            // Sends a test mail with the stored token; setOauthMode hides this preference each
            // time it runs.
            preference_oauthSendMailTest.setOnPreferenceClickListener(preference_ -> {
                Long oauthExpiresInSeconds = Long.valueOf(0);
                String oauthAccessToken = sharedPref.getString("oauthAccessToken", "");
                // An absent expiry reads as 0, the same value clearAccessToken writes.
                oauthExpiresInSeconds = sharedPref.getLong("oauthExpiresInSeconds", 0);

                // OAuth認証サーバ区分を取得
                String oauthAuthenticationServerDivision = ((DropDownPreference) findPreference("oauthAuthenticationServerDivision")).getValue();

                if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_GMAIL)) {
                    String oauthClientId = sharedPref.getString("oauthClientId", "");
                    String oauthSecretId = sharedPref.getString("oauthSecretId", "");
                    doSendGmail(
                            sharedPref.getString(getString(R.string.pref_key_smtpAccount), ""),
                            oauthClientId,
                            oauthSecretId,
                            oauthAccessToken,
                            oauthExpiresInSeconds
                    );
                } else if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_OFFICE365)) {
                    String oauthClientId = sharedPref.getString("oauthClientId", "");
                    String oauthTenantId = sharedPref.getString("oauthTenantId", "");
                    // Office365 also passes the stored SMTP password; Gmail gets the secret ID
                    // instead.
                    String smtpMailAdr = sharedPref.getString(getString(R.string.pref_key_smtpAccount), "");
                    String password = sharedPref.getString(getString(R.string.pref_key_smtpPassword), "");
                    try {
                        doSendOffice365(
                                smtpMailAdr,
                                oauthClientId,
                                oauthTenantId,
                                oauthAccessToken,
                                oauthExpiresInSeconds,
                                password
                        );
                    } catch (MailSendException e) {
                        throw new RuntimeException(e);
                    }
                }
                return true;
            });

            Preference preference_oauthAuthenticationCodeAttached = findPreference("oauthAuthenticationCodeAttached");
            // Copies the first clipboard item's text into the authorization-code preference and
            // its field, so the code copied from the browser page needn't be typed.
            preference_oauthAuthenticationCodeAttached.setOnPreferenceClickListener(preference_ -> {
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboardManager.getPrimaryClip();
                // クリップボードが空の場合は何もしない
                if (clipData == null || clipData.getItemCount() == 0) {
                    return true;
                }
                // getText returns null for non-text clips such as a URI or intent item; those are
                // ignored and nothing is stored.
                CharSequence oauthAuthenticationCode = clipData.getItemAt(0).getText();
                if (oauthAuthenticationCode != null) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("oauthAuthenticationCode", oauthAuthenticationCode.toString());
                    // commit writes synchronously, so the value is stored before the field is
                    // refreshed on the next line.
                    editor.commit();
                    _initEditTextFreeText("oauthAuthenticationCode", oauthAuthenticationCode.toString());
                }
                return true;
            });
        } else {
            setOauthMode(false);
        }

        // The SMTP SSL listener is attached whether or not the OAuth rows exist.
        CheckBoxPreference preference_smtpSSL = findPreference(getString(R.string.pref_key_smtpSSL));
        preference_smtpSSL.setOnPreferenceChangeListener((preference_, newValue) -> {
            setCheckBoxPreferenceSummary(preference_, getSSLText((Boolean) newValue));
            return true;
        });
    }

    /**
     * Blanks the stored authorization code, then re-runs _initEditText so the visible field shows
     * the empty value.
     */
    private void clearAuthenticationCd(SharedPreferences sharedPref) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("oauthAuthenticationCode", "");
        editor.commit();
        _initEditText(sharedPref, "oauthAuthenticationCode");
    }

    /**
     * Resets the token to "" and its expiry to 0, then updates the status line; refresh-token keys
     * are left as they are.
     */
    private void clearAccessToken(SharedPreferences sharedPref) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("oauthAccessToken", "");
        editor.putLong("oauthExpiresInSeconds", 0);
        editor.commit();
        setAccessTokenSummary();
    }

    /**
     * Gmail needs the client secret, and Office365 needs the tenant ID. Any other value leaves the
     * visibility unchanged.
     */
    protected void setDivisionMode(String oauthAuthenticationServerDivision) {
        if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_GMAIL)) {
            findPreference("oauthSecretIdCategory").setVisible(true);
            findPreference("oauthSecretId").setVisible(true);
            findPreference("oauthTenantIdCategory").setVisible(false);
            findPreference("oauthTenantId").setVisible(false);
        } else if (oauthAuthenticationServerDivision.equals(OAUTH_DIVISION_OFFICE365)) {
            findPreference("oauthSecretIdCategory").setVisible(false);
            findPreference("oauthSecretId").setVisible(false);
            findPreference("oauthTenantIdCategory").setVisible(true);
            findPreference("oauthTenantId").setVisible(true);
        }
    }


    /**
     * OAuth設定の状態にあわせて画面を変更する。
     *
     * @param isOauth OAuthの使用有無
     */
    protected void setOauthMode(boolean isOauth) {
        // The sender address, account and password rows stay visible in both modes; server and
        // port show only for SMTP.
        findPreference("senderMailAdrCategory").setVisible(true);
        findPreference("senderMailAdr").setVisible(true);
        findPreference("smtpAddressCategory").setVisible(!isOauth);
        findPreference("smtpAddress").setVisible(!isOauth);
        findPreference("smtpPortCategory").setVisible(!isOauth);
        findPreference("smtpPort").setVisible(!isOauth);

        // The OAuth checkbox itself is hidden on every call, so its stored value is changed by
        // other means than this screen's checkbox.
        findPreference("oauthCategory").setVisible(false);
        findPreference("oauth").setVisible(false);
        findPreference("oauthAuthenticationServerDivisionCategory").setVisible(isOauth);
        DropDownPreference preference_oauthAuthenticationServerDivision = findPreference("oauthAuthenticationServerDivision");
        preference_oauthAuthenticationServerDivision.setVisible(isOauth);
        findPreference("oauthClientIdCategory").setVisible(isOauth);
        findPreference("oauthClientId").setVisible(isOauth);
        // Both provider-specific pairs are hidden first; setDivisionMode then reveals one of them,
        // and a dropdown value outside "0" and "1" leaves both hidden.
        findPreference("oauthSecretIdCategory").setVisible(false);
        findPreference("oauthSecretId").setVisible(false);
        findPreference("oauthTenantIdCategory").setVisible(false);
        findPreference("oauthTenantId").setVisible(false);
        if (isOauth) {
            setDivisionMode(preference_oauthAuthenticationServerDivision.getValue());
        }
        findPreference("oauthGetAuthorizationCodeCategory").setVisible(isOauth);
        findPreference("oauthGetAuthorizationCode").setVisible(isOauth);
        findPreference("oauthAuthenticationCodeCategory").setVisible(isOauth);
        findPreference("oauthAuthenticationCode").setVisible(isOauth);
        findPreference("oauthAuthenticationCodeAttachedCategory").setVisible(isOauth);
        findPreference("oauthAuthenticationCodeAttached").setVisible(isOauth);
        findPreference("oauthGetAccessTokenCategory").setVisible(isOauth);
        findPreference("oauthGetAccessToken").setVisible(isOauth);
        // Token, expiry, refresh-token and test-send rows are hidden in both modes; the token
        // state shows through the summary of the get-token preference instead.
        findPreference("oauthAccessTokenCategory").setVisible(false);
        findPreference("oauthAccessToken").setVisible(false);
        findPreference("oauthExpiresInSecondsCategory").setVisible(false);
        findPreference("oauthExpiresInSeconds").setVisible(false);
        findPreference("oauthRefreshTokenCategory").setVisible(false);
        findPreference("oauthRefreshToken").setVisible(false);
        findPreference("oauthSendMailTestCategory").setVisible(false);
        findPreference("oauthSendMailTest").setVisible(false);

        findPreference("smtpAccountCategory").setVisible(true);
        findPreference("smtpAccount").setVisible(true);
        findPreference("smtpPasswordCategory").setVisible(true);
        findPreference("smtpPassword").setVisible(true);
        findPreference("smtpSSLCategory").setVisible(!isOauth);
        findPreference("smtpSSL").setVisible(!isOauth);
        findPreference("oauthSslCategory").setVisible(isOauth);
        findPreference("oauthSsl").setVisible(isOauth);

        // The OAuth SSL box is forced on, given the SSL summary and disabled on every call, so the
        // user can't switch SSL off in OAuth mode.
        CheckBoxPreference preference_oauthSsl = findPreference("oauthSsl");
        setCheckBoxPreferenceSummary(preference_oauthSsl, getSSLText(true));
        preference_oauthSsl.setEnabled(false);
        preference_oauthSsl.setChecked(true);
    }

    /**
     * Reads the default preferences itself rather than taking a parameter, so it can be called
     * from async callbacks; an empty stored token shows "not obtained", anything else "obtained".
     */
    private void setAccessTokenSummary() {
        Preference preference = findPreference("oauthGetAccessToken");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        if ((preference != null) && (sharedPref != null)) {
            if (sharedPref.getString("oauthAccessToken", "").equals("")) {
                preference.setSummary("状態:未取得です。");
            } else {
                preference.setSummary("状態:取得済みです。");
            }
        }
    }

    /**
     * Builds, but doesn't run, a Google API client token request to the Gmail token URI; the
     * redirect URI must match the one used for the authorization URL, and client_id and
     * client_secret are added as extra request fields.
     */
    public static AuthorizationCodeTokenRequest getTokenUriGmail(String authorizationCode, String clientId, String secretId, String grantType) {
        AuthorizationCodeTokenRequest tokenRequest = null;

        String authUrl = String.valueOf(OauthSendGmail.Gmail_TOKEN_URI);

        tokenRequest = new AuthorizationCodeTokenRequest(new NetHttpTransport(), new JacksonFactory(), new GenericUrl(authUrl), authorizationCode);

        tokenRequest.setGrantType(grantType);
        tokenRequest.setRedirectUri(String.valueOf(OauthSendGmail.Gmail_REDIRECT_URI));
        tokenRequest.set("client_id", clientId);
        tokenRequest.set("client_secret", secretId);
        return tokenRequest;
    }

    /**
     * The refresh variant sends the refresh token with client ID and secret but sets no redirect
     * URI; the caller picks the grant type.
     */
    public static RefreshTokenRequest getTokenUriGmailRefresh(String refreshToken, String clientId, String secretId, String grantType) {
        RefreshTokenRequest tokenRequest = null;

        String authUrl = String.valueOf(OauthSendGmail.Gmail_TOKEN_URI);

        tokenRequest = new RefreshTokenRequest(new NetHttpTransport(), new JacksonFactory(), new GenericUrl(authUrl), refreshToken);

        tokenRequest.setGrantType(grantType);
        tokenRequest.set("client_id", clientId);
        tokenRequest.set("client_secret", secretId);
        return tokenRequest;
    }

    /**
     * The token URL is joined from three parts, for example tenant "contoso" gives
     * Office365_AUTH_URI_FRONT + "contoso" + Office365_TOKEN_URI; no client secret is added, and
     * any exception while building returns null.
     */
    public static AuthorizationCodeTokenRequest getTokenUriOffice365(String authorizationCode, String clientId, String tenantId, String grantType) {
        AuthorizationCodeTokenRequest tokenRequest = null;

        try {
            String authUrl = OauthSendOffice365.Office365_AUTH_URI_FRONT + tenantId + OauthSendOffice365.Office365_TOKEN_URI;
            tokenRequest = new AuthorizationCodeTokenRequest(new NetHttpTransport(), new JacksonFactory(), new GenericUrl(authUrl), authorizationCode);
            tokenRequest.setGrantType(grantType);
            tokenRequest.setRedirectUri(OauthSendOffice365.Office365_REDIRECT_URI.toString());
            tokenRequest.set("client_id", clientId);
            return tokenRequest;
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    /**
     * Builds a test message with a fixed title and body, passing the account address in three
     * argument positions, and sends it through OauthSendGmail with the stored token and expiry;
     * any exception ends the method without rethrowing, so the caller gets no result.
     */
    public void doSendGmail(String smtpMailAdr, String oauthClientId, String oauthSecretId, String oauthAccessToken, Long oauthExpiresInSeconds) {
        try {
            String menuKeyAndMailAdr = "Gmailタイトル";
            MimeMessage mimeMessage =
                    MakeMailContent.makeMailContent(
                            menuKeyAndMailAdr, smtpMailAdr, smtpMailAdr,
                            smtpMailAdr, "Gmailメール本文", null,
                            null);

            OauthSendGmail oauthSendGmail = new OauthSendGmail(smtpMailAdr, oauthClientId, oauthSecretId, null, oauthAccessToken, oauthExpiresInSeconds);
            oauthSendGmail.setMailContent(mimeMessage);
            oauthSendGmail.send_gmail();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void doSendOffice365(String smtpMailAdr, String oauthClientId, String oauthTenantId, String oauthAccessToken, Long oauthExpiresInSeconds, String password) throws MailSendException {
        try {
            String menuKeyAndMailAdr = "Office365タイトル";
            MimeMessage mimeMessage =
                    MakeMailContent.makeMailContent(
                            menuKeyAndMailAdr, smtpMailAdr, smtpMailAdr,
                            smtpMailAdr, "Office365メール本文", null,
                            null);
            // The secret slot is passed null for Office365, while the password is passed through
            // to the sender.
            OauthSendOffice365 oauthSendOffice365 = new OauthSendOffice365(smtpMailAdr, oauthClientId, null, oauthTenantId, oauthAccessToken, oauthExpiresInSeconds, password);
            oauthSendOffice365.setMailContent(mimeMessage);
            oauthSendOffice365.send_Office365();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Called from the division dropdown listener; this screen adds no extra work there.
     */
    @Override
    protected void onPreferenceChangeOther(Preference preference, Object newValue) {

    }

    /**
     * 入力チェック(設定値が条件を満たしているかを判定する)
     *
     * @return true（正常）, false（入力NG）
     */
    @Override
    public boolean isInputCheck(SharedPreferences sharedPref, FragmentActivity.SnackView snackView) {
        // The mode is taken from the stored "oauth" value, false when absent, so validation
        // follows saved settings, not what is on screen.
        boolean isOauth = sharedPref.getBoolean("oauth", false);
        if (isOauth) {
            return isInputCheckOauth(sharedPref, snackView);
        } else {
            return isInputCheckSmtp(sharedPref, snackView);
        }
    }

    /**
     * SMTP設定の入力チェック(設定値が条件を満たしているかを判定する)
     *
     * @return true（正常）, false（入力NG）
     */
    private boolean isInputCheckSmtp(SharedPreferences sharedPref, FragmentActivity.SnackView snackView) {
        {
            // [送信元MAIL アドレス]
            boolean isOk = SettingInputCheck.isCheckFormatHalf(
                    snackView, true,
                    sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_senderMailAdr), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_senderMail
            );
            // The first failing field ends the check, so only its warning is shown.
            if (!isOk) return false;
        }

        {
            // [SMTP ADDRESS]
            boolean isOk = SettingInputCheck.isCheckFormatHalf(
                    snackView, true,
                    sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_smtpAddress), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_smtp
            );
            if (!isOk) return false;
        }

        {
            // [SMTP PORT]
            boolean isOk = SettingInputCheck.isCheckFormatPort(
                    snackView, true, sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_smtpPort), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_port
            );
            // The port goes through isCheckFormatPort, while the text fields go through
            // isCheckFormatHalf.
            if (!isOk) return false;
        }

        {
            // [SMTP ACCOUNT]
            boolean isOk = SettingInputCheck.isCheckFormatHalf(
                    snackView, true,
                    sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_smtpAccount), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_smtpAccount
            );
            if (!isOk) return false;
        }

        {
            // [SMTP PASSWORD]
            boolean isOk = SettingInputCheck.isCheckFormatHalf(
                    snackView, true,
                    sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_smtpPassword), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_password
            );
            if (!isOk) return false;
        }

        // Reached only when sender address, server, port, account and password all pass, in that
        // order.
        return true;
    }

    /**
     * OAuth設定の入力チェック(設定値が条件を満たしているかを判定する)
     *
     * @return true（正常）, false（入力NG）
     */
    private boolean isInputCheckOauth(SharedPreferences sharedPref, FragmentActivity.SnackView snackView) {
        {
            // [送信元MAIL アドレス]
            boolean isOk = SettingInputCheck.isCheckFormatHalf(
                    snackView, true,
                    sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_senderMailAdr), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_senderMail
            );
            // OAuth validation skips server address and port, which setOauthMode hides, but still
            // requires account and password.
            if (!isOk) return false;
        }

        {
            // [SMTP ACCOUNT]
            boolean isOk = SettingInputCheck.isCheckFormatHalf(
                    snackView, true,
                    sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_smtpAccount), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_smtpAccount
            );
            if (!isOk) return false;
        }

        {
            // [SMTP PASSWORD]
            boolean isOk = SettingInputCheck.isCheckFormatHalf(
                    snackView, true,
                    sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_smtpPassword), ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_password
            );
            if (!isOk) return false;
        }

        {
            // [SMTP OAuth AccessToken]
            boolean isOk = SettingInputCheck.isCheckEmpty(
                    snackView, true,
                    sharedPref.getString("oauthAccessToken", ""),
                    ResourceMapping.SMTP_title,
                    ResourceMapping.lb_oauth_accessToken
            );
            // The token is only checked for being non-empty; its expiry is not checked.
            if (!isOk) return false;
        }

        // Reached only when sender address, account, password and access token all pass.
        return true;
    }

}
