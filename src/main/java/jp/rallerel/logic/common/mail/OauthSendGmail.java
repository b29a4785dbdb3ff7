/*
 * Sends a prepared MIME message through the Gmail API with an OAuth2 access token and reports the
 * outcome as string result codes. send_gmail runs one attempt through sendWait_gmail, which starts
 * _send_Gmail on a new thread and polls _isComplete until the volatile result and end time are
 * both set. If that attempt fails for a reason other than timeout, send_gmail refreshes the token
 * from values stored in the default shared preferences and tries once more. setMailContent must be
 * called before sending, because _send_Gmail serializes msg.
 */
package jp.rallerel.logic.common.mail;

import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.preference.FromAddressFragment;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.binary.Base64;

public class OauthSendGmail {

    private final String mailAccount;         // mail address sent by
    private String accessToken;  // OAuth2 access token
    private Long expirationTime; // OAuth2 access token expiration time

    private final String clientId;
    private final String clientSecret;
    private final String clientTenant;
    /**
     * Set only by a successful refresh in send_gmail. A non-null value means the retry can use it.
     */
    private String accessTokenRefresh;  // OAuth2 access token
    private Long expirationTimeRefresh; // OAuth2 access token expiration time

    /**
     * When a failed send takes longer than this, the failure code is reported as
     * SENDMAIL_RESULT_ERR_TIMEOUT instead.
     */
    private static final long TIMEOUT = 60 * 1000;// タイムアウト 1分
    /**
     * Written by the send thread and read by the polling thread, hence volatile. Zero means not
     * stamped yet.
     */
    private volatile long _startSendTime = 0;
    private volatile long _endSendTime = 0;
    private volatile String _sendResult = null;
    private volatile boolean isRefreshEnd = false;
    private MimeMessage msg;

    public static String Gmail_SCOPE = "https://www.googleapis.com/auth/gmail.send";
    public static Uri Gmail_AUTH_URI = Uri.parse("https://accounts.google.com/o/oauth2/auth");
    public static Uri Gmail_TOKEN_URI = Uri.parse("https://oauth2.googleapis.com/token");
    public static Uri Gmail_REDIRECT_URI = Uri.parse("https://auth.example/authentication/oauth.php");

    /**
     * Result codes that callers compare with equals. A send can also return other text: the
     * exception message from a failed serialization.
     */
    public static final String SENDMAIL_RESULT_ERR = "2";
    public static final String SENDMAIL_RESULT_ERR_TIMEOUT = "3";
    public static final String SENDMAIL_RESULT_SUCCESS = "1";
    public static final String SENDMAIL_RESULT_ERR_UNKNOWN = "0";
    /** コンストラクタ */
    public OauthSendGmail(String mailAccount, String clientId, String clientSecret, String tenantId,
            String accessToken, Long expirationTime) {

        this.mailAccount = mailAccount;
        this.accessToken = accessToken;
        this.expirationTime = expirationTime;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientTenant = tenantId;
    }

    public void setMailContent(MimeMessage _msg){
        msg = _msg;
    }

    /** OAuthの認証URL取得 */
    public static String getUrlOauthGmail(String clientId) {
        // Builds the query by plain concatenation with no encoding, so clientId must contain
        // nothing that needs escaping. Offline access with a forced prompt asks the server to
        // issue a refresh token.
        String strUrl = Gmail_AUTH_URI
                + "?client_id=" + clientId
                + "&redirect_uri=" + Gmail_REDIRECT_URI
                + "&scope=" + Gmail_SCOPE
                + "&response_type=code"
                + "&approval_prompt=force"
                + "&access_type=offline"
                ;

        return strUrl;
    }

    public String send_gmail() {
        String rc = sendWait_gmail();
        // Success and timeout are returned at once. Only other results lead to a token refresh.
        if (rc.equals(SENDMAIL_RESULT_SUCCESS)) {
            return rc;
        } else if (rc.equals(SENDMAIL_RESULT_ERR_TIMEOUT)) {
            return rc;
        } else {

            // Reset before the task starts, because the polling loop below ends only when
            // onPostExecute sets this to true.
            isRefreshEnd = false;

            final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(GlobalValue.albloBaseActivityContext);

            String clientId = preference.getString("oauthClientId", "");
            String client_Secret = preference.getString("oauthSecretId", "");
            String refreshToken = preference.getString("oauthRefreshTokenGmail", "");

            // A refresh needs all three stored values, and these stored preferences are used
            // rather than the constructor's clientId and clientSecret. If any of the three is
            // empty, the first result is returned without a retry.
            if(!clientId.equals("") && !client_Secret.equals("") && !refreshToken.equals(""))
            {
                // リフレッシュトークンを使って、リフレッシュ用URLのオブジェクト取得
                RefreshTokenRequest tRR = FromAddressFragment.getTokenUriGmailRefresh(refreshToken, clientId, client_Secret,"refresh_token");

                // AsyncTaskを呼び出す。
                (new OAuthGetTokenRequest(tRR) {

                    @Override
                    public void onPostExecute(String result)
                    {
                        // Inside this anonymous subclass, tokenValue, expirationTime and
                        // refreshToken are the task's own fields, not the locals of send_gmail. An
                        // empty refreshToken means the response carried none, so the stored one is
                        // kept.
                        if(isSuccess)
                        {
                            SharedPreferences.Editor edit = preference.edit();
                            edit.putString("oauthAccessToken", tokenValue);
                            edit.putLong("oauthExpiresInSeconds", expirationTime);
                            if (!refreshToken.equals("")) {
                                edit.putString("oauthRefreshTokenGmail", refreshToken);
                            }
                            // commit writes synchronously, so the new tokens are saved before
                            // isRefreshEnd releases the waiting thread.
                            edit.commit();

                            accessTokenRefresh = tokenValue;
                            expirationTimeRefresh = expirationTime;
                        }

                        isRefreshEnd = true;
                    }

                }).execute(new Uri.Builder());

                // Polls every 100 ms and ignores interrupts. The thread running send_gmail must be
                // a different thread from the one that delivers onPostExecute, or isRefreshEnd
                // never becomes true.
                while (!isRefreshEnd)
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException _ex) {
                        ;
                    }
                }
                // The retry sends once more with the refreshed token; a failed refresh leaves
                // the first result.
                if (accessTokenRefresh != null) {
                    accessToken = accessTokenRefresh;
                    expirationTime = expirationTimeRefresh;
                    // From here rc holds the retry's code, whatever that code is.
                    rc = sendWait_gmail();
                }
            }
            return rc;
        }
    }

    private String sendWait_gmail() {

        // Cleared before the thread starts, so _isComplete cannot pick up an earlier attempt's
        // result.
        _startSendTime = 0;
        _endSendTime  = 0;
        _sendResult = null;

        String ret = null;
        (new Thread(() -> {
            try {
                _sendResult = _send_Gmail();
            } catch (Exception e) {
                e.printStackTrace();
                _sendResult = SENDMAIL_RESULT_ERR;
            }
        })).start();

        // Returns only once _isComplete yields a non-null code. The loop does not sleep between
        // checks.
        while (ret == null){
            ret = _isComplete();
        }
        return ret;
    }

    private String _isComplete(){
        String rc = null;
        // A result counts only once the end time is stamped, which _send_Gmail does on each of
        // its returns.
        if (_endSendTime != 0 && _sendResult != null){
            // Example: start 1000 and end 62001 give a span of 61001, which is over 60000, so an
            // error becomes "3". At a span of exactly 60000 it stays "2".
            if (_sendResult.equals(SENDMAIL_RESULT_ERR)){
                long span = (_endSendTime - _startSendTime);
                if (span > TIMEOUT){
                    rc = SENDMAIL_RESULT_ERR_TIMEOUT;
                }else{
                    rc = _sendResult;
                }
            }else{
                rc = _sendResult;
            }
        }
        return rc;
    }

    private String _send_Gmail() throws MailSendException{

        String rc;
        HttpCredentialsAdapter oauthCredentialsAdapter;
        // Treats expirationTime as seconds and multiplies it by 1000, because Date takes
        // milliseconds.
        GoogleCredentials googleCredentials = GoogleCredentials.create(new AccessToken(accessToken, new Date(expirationTime * 1000)));
        oauthCredentialsAdapter = new HttpCredentialsAdapter(googleCredentials);

        JacksonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
        NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();

        GoogleTokenResponse tokenResponse = new GoogleTokenResponse();
        tokenResponse.setAccessToken(accessToken);

        // This credential gets only the current accessToken through tokenResponse. No refresh
        // token is set on it.
        GoogleCredential googleCred = new GoogleCredential.Builder().setJsonFactory(JSON_FACTORY)
                .setTransport(HTTP_TRANSPORT)
                .setClientSecrets(clientId,clientSecret)
                .build()
                .setFromTokenResponse(tokenResponse);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            msg.writeTo(outputStream);
        } catch (IOException e) {
            // A failed serialization stamps the end time but leaves _startSendTime at zero, and
            // returns the exception's message, which _isComplete passes through as the result.
            _endSendTime = Calendar.getInstance().getTimeInMillis();
            return e.getMessage();
        } catch (MessagingException e) {
            _endSendTime = Calendar.getInstance().getTimeInMillis();
            return e.getMessage();
        }
        byte[] rawMessageBytes = outputStream.toByteArray();
        Message message = new Message();
        // Encodes the serialized MIME bytes in base64 for the message's raw field.
        message.setRaw(new String(Base64.encodeBase64(rawMessageBytes)));

        try {

            // Stamped just before the service is built, so the timeout span covers building the
            // service and the API call but not serialization.
            _startSendTime = Calendar.getInstance().getTimeInMillis();

            Gmail service = new Gmail.Builder(new NetHttpTransport(),
                    GsonFactory.getDefaultInstance(), googleCred)
                    .setApplicationName("ALBLO")
                    .build();

            // mailAccount is passed as the Gmail user id for the send request.
            Gmail.Users.Messages.Send request = service.users().messages().send(mailAccount,message);
            request.execute();
            rc = SENDMAIL_RESULT_SUCCESS;

        } catch (IOException e) {
            // Every failure is rethrown as a MailSendException that carries only the message. The
            // thread in sendWait_gmail turns it into SENDMAIL_RESULT_ERR.
            throw new MailSendException(e.getMessage());
        } catch (Exception e){
            throw new MailSendException(e.getMessage());
        } finally {
            // Runs on success and on failure, so every path through the API call stamps an end
            // time for _isComplete.
            _endSendTime = Calendar.getInstance().getTimeInMillis();
        }
        return rc;
    }
}
