package jp.rallerel.logic.common.mail;

import android.net.Uri;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.Calendar;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class OauthSendOffice365 {
    public static final long TIMEOUT = 60 * 1000L;

    public static final String SENDMAIL_RESULT_SUCCESS = "1";
    public static final String SENDMAIL_RESULT_ERR_UNKNOWN = "0";
    public static final String SENDMAIL_RESULT_ERR_TIMEOUT = "3";
    public static final String SENDMAIL_RESULT_ERR = "2";

    public static String Office365_ENC_SCOPE = "https%3A%2F%2Foutlook.office.com%2FSMTP.Send https%3A%2F%2Foutlook.office.com%2FUser.Read";
    public static Uri Office365_SCOPE = Uri.parse("https://outlook.office.com/SMTP.Send https://outlook.office.com/User.Read");
    public static String Office365_ENC_REDIRECT_URI = "https%3A%2F%2Fapp.example%2Fauthentication%2Foauth.php";
    public static Uri Office365_REDIRECT_URI = Uri.parse("https://app.example/authentication/oauth.php");
    public static Uri Office365_AUTH_URI_FRONT = Uri.parse("https://login.microsoftonline.com/");
    public static Uri Office365_AUTH_URI_BACK = Uri.parse("/oauth2/v2.0/authorize");
    public static Uri Office365_TOKEN_URI = Uri.parse("/oauth2/v2.0/token");

    public static String Office365_HOST = "smtp.office365.com";
    public static int Office365_PORT = 587;

    private String mailAccount;
    private String accessToken;
    private Long expirationTime;
    private String clientId;
    private String clientSecret;
    private String clientTenant;
    private String password;

    private MimeMessage msg;


    public void setMailContent(final MimeMessage msg) {
        this.msg = msg;
    }

    private volatile long _startSendTime = 0;
    private volatile long _endSendTime = 0;
    private volatile String _sendResult = null;


    public OauthSendOffice365(String mailAccount, String clientId, String clientSecret, String clientTenant,
                               String accessToken, Long expirationTime, String password) {

        this.mailAccount = mailAccount;
        this.accessToken = accessToken;
        this.expirationTime = expirationTime;

        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientTenant = clientTenant;

        this.password = password;
    }


    public static String getUrlOauthOffice365(String clientId, String tenant) {



        return Office365_AUTH_URI_FRONT + tenant + Office365_AUTH_URI_BACK + "?client_id=" +
                clientId + "&response_type=code&redirect_uri=" + Office365_ENC_REDIRECT_URI +
                "&response_mode=query&scope=" + Office365_ENC_SCOPE;
    }

    public String send_Office365() {
        String result = sendWait_Office365();
        if (result.equals(SENDMAIL_RESULT_SUCCESS)) {
            return result;
        } else if (result.equals(SENDMAIL_RESULT_ERR_TIMEOUT)) {

        }

        return result;
    }


    private String sendWait_Office365() {
        String result = null;
        _startSendTime = Calendar.getInstance().getTimeInMillis();
        _endSendTime = 0;
        _sendResult = null;
        new Thread(() -> {
            try {
                _sendResult = _send_Office365();
            } catch (Exception e) {
                e.printStackTrace();
                _sendResult = SENDMAIL_RESULT_ERR;
            }
        }).start();

        // wait until the sending thread has finished
        while (result == null) {
            result = _isComplete();
        }
        return result;
    }

    private String _isComplete() {
        String result = null;
        if ((_endSendTime != 0) && (_sendResult != null)) {
            result = _sendResult;
            if (result.equals(SENDMAIL_RESULT_ERR)) {
                if ((_endSendTime - _startSendTime) > TIMEOUT) {
                    result = SENDMAIL_RESULT_ERR_TIMEOUT;
                }
            }
        }
        return result;
    }



    private String _send_Office365() throws MailSendException {
        SMTPTransport transport = null;
        try {
            try {
                Properties prop = new Properties();
                prop.setProperty("mail.smtp.starttls.enable", "true");
                prop.setProperty("mail.smtp.starttls.required", "true");

                prop.setProperty("mail.smtp.sasl.enable", "false");
                prop.setProperty("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT));
                prop.setProperty("mail.smtp.timeout", String.valueOf(TIMEOUT));

                Session session = Session.getInstance(prop);

                transport = new SMTPTransport(session, null);
                transport.connect(Office365_HOST, Office365_PORT, mailAccount, null);

                String auth = String.format("user=%s\u0001auth=Bearer %s\u0001\u0001",
                        mailAccount, accessToken);

                byte[] authBytes = BASE64EncoderStream.encode(auth.getBytes());
                transport.issueCommand("AUTH XOAUTH2 ".concat(new String(authBytes)), 235);

                _startSendTime = Calendar.getInstance().getTimeInMillis();

                transport.sendMessage(msg, msg.getAllRecipients());

            } catch (NoSuchProviderException e) {
                throw new MailSendException(e.getMessage());
            } catch (MessagingException e) {
                throw new MailSendException(e.getMessage());
            } catch (Exception e) {
                throw new MailSendException(e.getMessage());
            }
        } catch (Throwable e) {

            _endSendTime = Calendar.getInstance().getTimeInMillis();

            if(transport != null) {
                try {
                    transport.close();
                } catch(MessagingException e1) {

                }
            }
            throw e;
        }

        _endSendTime = Calendar.getInstance().getTimeInMillis();

        // a failed close is reported as an error
        String result = SENDMAIL_RESULT_ERR;
        try {
            transport.close();
            result = SENDMAIL_RESULT_SUCCESS;
        } catch(MessagingException e) {

        }
        return result;
    }



}
