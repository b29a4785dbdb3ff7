/*
 * Sends one plain-text mail over SMTP, optionally with one file attached, using either a plain or
 * an SSL socket. setSMTPServer must be called first: it builds the session properties and records
 * which path send_mail takes. send_mail resets the shared timing and result fields, runs
 * _send_mail or _send_mailSSL on a new thread, and polls _isComplete until that thread has stored
 * both an end time and a result string. The two send methods build the same ISO-2022-JP message
 * and differ only in how the transport connects.
 */
package jp.rallerel.logic.common.mail;

import com.sun.mail.smtp.SMTPTransport;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Being an Authenticator lets the plain path pass this instance to Session.getInstance, while the
 * SSL path supplies its own anonymous one.
 */
public final class SmtpMailSender extends Authenticator {

    /**
     * Results are returned as these strings; send_mail produces "1", "2" or "3".
     */
    public static final String SENDMAIL_RESULT_SUCCESS = "1";
    public static final String SENDMAIL_RESULT_ERR_UNKNOWN = "0";
    public static final String SENDMAIL_RESULT_ERR_TIMEOUT = "3";
    public static final String SENDMAIL_RESULT_ERR = "2";

    /** SMTPタイムアウト設定 */
    private static final long TIMEOUT = 60 * 1000L;

    /** プロトコル */
    private Properties _prop = null;

    /** メールサーバ名 */
    private String _server = null;

    /**
     * Kept as text for the properties; the SSL path parses it with Integer.parseInt, and a
     * non-numeric value fails there and is reported as an error.
     */
    private String _port = null;

    /** ユーザーID */
    private String _userId = null;

    /** パスワード */
    private String _pw = null;

    /**
     * Read on the sending thread and in _createSession, so a later setSMTPServer call switches
     * both the send path and the authenticator.
     */
    private boolean _sslFl = false;

    /**
     * These three are written by the sending thread and polled by the caller, hence volatile; the
     * start time is reset just before connect, so a timeout is measured over connect and send
     * only.
     */
    private volatile long _startSendTime = 0;
    private volatile long _endSendTime = 0;
    private volatile String _sendResult = null;

    /**
     *
     * includes SMTP server information
     *
     * @param server
     * @param port
     * @param userId
     * @param pw
     * @param ssl
     */
    public final void setSMTPServer(String server, String port, String userId, String pw, boolean ssl) {
        // Each branch replaces _prop with a fresh Properties object, so settings from an earlier
        // call do not carry over.
        if(ssl) {
            _setSMTPServerSSL(server, port, userId, pw);
        } else {
            _setSMTPServer(server, port, userId, pw);
        }
        _sslFl = ssl;
    }

    /**
     * sending mail.
     *
     * @param subject
     * @param from
     * @param to
     * @param cc
     * @param body
     * @param filePath
     * @param fileName
     */
    public String send_mail(String subject, String from, String to, String cc,
                                   String body, String filePath, String fileName) {

        String result = null;
        // Zeroing the end time and nulling the result before starting the thread stops _isComplete
        // from returning a previous call's outcome.
        _startSendTime = Calendar.getInstance().getTimeInMillis();
        _endSendTime = 0;
        _sendResult = null;

        new Thread(() -> {
            try {
                if(_sslFl) {
                    _sendResult = _send_mailSSL(subject, from, to, cc, body, filePath, fileName);
                } else {
                    _sendResult = _send_mail(subject, from, to, cc, body, filePath, fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The send methods set _endSendTime before rethrowing, so once this error code is
                // stored _isComplete can complete.
                _sendResult = SENDMAIL_RESULT_ERR;
            }
        }).start();

        // wait until the sending thread has finished
        while (result == null) {
            // Busy-waits without sleeping; the caller's thread is blocked until the sender stores
            // a result.
            result = _isComplete();
        }
        return result;
    }

    private String _isComplete() {
        String result = null;
        // Both values are required because the sender writes the end time before the result is
        // known.
        if((_endSendTime != 0) && (_sendResult != null)) {
            result = _sendResult;
            if (result.equals(SENDMAIL_RESULT_ERR)) {
                // Only errors are reclassified: for example, start 1000 and end 62001 gives 61001
                // ms, which exceeds 60000, so "2" becomes "3"; a success is never turned into a
                // timeout.
                if ((_endSendTime - _startSendTime) > TIMEOUT) {
                    result = SENDMAIL_RESULT_ERR_TIMEOUT;
                }
            }
        }
        return result;
    }

    private final void _setSMTPServer(String server, String port, String userId, String pw) {
        _server = server;
        _port = port;
        _userId = userId;
        _pw = pw;

        this._prop = new Properties();

        // The port here is the one connect uses, because the plain path calls connect without a
        // port.
        this._prop.setProperty("mail.host", _server);
        this._prop.setProperty("mail.smtp.port", _port);

        this._prop.setProperty("mail.smtp.auth", "true");
        this._prop.setProperty("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT));
        this._prop.setProperty("mail.smtp.timeout", String.valueOf(TIMEOUT));

        // These are JVM-wide system properties, so they affect every mail session in the process,
        // not only this sender's; only the plain setup sets them.
        System.setProperty("mail.mime.charset", "ISO-2022-JP");

        System.setProperty("mail.mime.decodetext.strict", "false");

    }

    private final void _setSMTPServerSSL(String server, String port, String userId, String pw) {

        _server = server;
        _port = port;
        _userId = userId;
        _pw = pw;

        this._prop = new Properties();

        this._prop.setProperty("mail.host", _server);
        this._prop.setProperty("mail.smtp.port", _port);

        this._prop.setProperty("mail.smtp.auth", "true");
        this._prop.setProperty("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT));

        this._prop.setProperty("mail.smtp.timeout", String.valueOf(TIMEOUT));

        // SSL is done by a socket factory on the same port, with fallback disabled so the
        // connection fails instead of dropping to a plain socket.
        this._prop.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

        this._prop.setProperty("mail.smtp.socketFactory.fallback", "false");

        this._prop.setProperty("mail.smtp.socketFactory.port", _port);
    }

    private final String _send_mail(String subject, String from, String to, String cc,
                                   String body, String filePath, String fileName)
            throws MailSendException, UnsupportedEncodingException {

        Transport transport = null;
        try {
            try {
                Session session = this._createSession(true);
                MimeMessage msg = new MimeMessage(session);
                FileDataSource fds = null;
                // An empty or null path means no attachment; otherwise the file is read only when
                // the message is sent.
                if (filePath != null && !filePath.equals("")) {
                    fds = new FileDataSource(filePath);
                }

                msg.setFrom(new InternetAddress(from));

                // A comma after the first character switches to list parsing, e.g. "a@x,b@y" gives
                // two TO recipients; a leading comma falls to the single-address branch.
                if (to.indexOf(",") > 0) {
                    msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                } else {
                    msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
                }

                // An empty string skips CC; the value is dereferenced, so null is not accepted
                // here.
                if (!cc.equals("")) {

                    if (cc.indexOf(",") > 0) {
                        msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
                    } else {
                        msg.setRecipient(Message.RecipientType.CC, new InternetAddress(cc));
                    }
                }

                msg.setSentDate(new Date());

                msg.setHeader("Content-Transfer-Encoding", "7bit");
                msg.setHeader("Content-Type", "text/plain; charset=iso-2022-jp");

                // The subject is B-encoded in ISO-2022-JP so that Japanese text travels over a
                // 7-bit channel.
                msg.setSubject(MimeUtility.encodeText(subject, "iso-2022-jp", "B"), "iso-2022-jp");

                MimeMultipart mp = new MimeMultipart();

                MimeBodyPart mp1 = new MimeBodyPart();
                // The body is always the first part; the attachment, if any, follows as the
                // second.
                mp1.setContent(body, "text/plain; charset=iso-2022-jp");
                mp.addBodyPart(mp1);

                if (fds != null) {
                    MimeBodyPart mp2 = new MimeBodyPart();
                    mp2.setDataHandler(new DataHandler(fds));
                    // encodeWord lets a non-ASCII file name survive in the header.
                    mp2.setFileName(MimeUtility.encodeWord(fileName));
                    mp.addBodyPart(mp2);
                }
                msg.setContent(mp, "text/plain; charset=iso-2022-jp");

                transport = session.getTransport("smtp");

                ((SMTPTransport)transport).setSASLRealm(_server);

                // saveChanges fixes the headers before connecting, so the timed span below does
                // not include message preparation.
                msg.saveChanges();

                _startSendTime = Calendar.getInstance().getTimeInMillis();

                // Connects using the port from mail.smtp.port and the stored credentials.
                transport.connect(_server, _userId, _pw);

                transport.sendMessage(msg, msg.getAllRecipients());
            } catch (NoSuchProviderException e) {
                throw new MailSendException(e.getMessage());
            } catch (MessagingException e) {
                throw new MailSendException(e.getMessage());
            }
        } catch (Throwable e) {

            // The end time is recorded on every failure path before rethrowing so the caller's
            // poll can finish.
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
        if(transport != null) {
            try {
                transport.close();
            } catch(MessagingException e) {
                // The message has already been sent at this point, but a failed close still yields
                // the error code.
                return SENDMAIL_RESULT_ERR;
            }
        }
        return SENDMAIL_RESULT_SUCCESS;
    }

    private final String _send_mailSSL(String subject, String from, String to, String cc,
                                       String body, String filePath, String fileName)
            throws MailSendException, UnsupportedEncodingException {

        Transport transport = null;
        try {
            try {
                Session session = this._createSession(true);
                MimeMessage msg = new MimeMessage(session);
                FileDataSource fds = null;
                if (filePath != null && !filePath.equals("")) {
                    fds = new FileDataSource(filePath);
                }

                msg.setFrom(new InternetAddress(from));

                if (to.indexOf(",") > 0) {
                    msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                } else {
                    msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
                }

                if (!cc.equals("")) {

                    if (cc.indexOf(",") > 0) {
                        msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
                    } else {
                        msg.setRecipient(Message.RecipientType.CC, new InternetAddress(cc));
                    }
                }

                msg.setSentDate(new Date());

                msg.setHeader("Content-Transfer-Encoding", "7bit");
                msg.setHeader("Content-Type", "text/plain; charset=iso-2022-jp");

                msg.setSubject(MimeUtility.encodeText(subject, "iso-2022-jp", "B"), "iso-2022-jp");

                MimeMultipart mp = new MimeMultipart();

                MimeBodyPart mp1 = new MimeBodyPart();
                mp1.setContent(body, "text/plain; charset=iso-2022-jp");
                mp.addBodyPart(mp1);

                if (fds != null) {
                    MimeBodyPart mp2 = new MimeBodyPart();
                    mp2.setDataHandler(new DataHandler(fds));
                    mp2.setFileName(MimeUtility.encodeWord(fileName));
                    mp.addBodyPart(mp2);
                }
                msg.setContent(mp, "text/plain; charset=iso-2022-jp");

                transport = session.getTransport("smtp");
                ((SMTPTransport)transport).setSASLRealm(_server);

                msg.saveChanges();

                _startSendTime = Calendar.getInstance().getTimeInMillis();

                // Unlike the plain path, the port is passed explicitly.
                transport.connect(_server,  Integer.parseInt(_port), _userId, _pw);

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
        if(transport != null) {
            try {
                transport.close();
            } catch(MessagingException e) {
                return SENDMAIL_RESULT_ERR;
            }
        }
        return SENDMAIL_RESULT_SUCCESS;
    }

    private Session _createSession(boolean useSsl) {

        Session session;
        // The useSsl argument plays no part; the stored _sslFl alone picks the authenticator.
        if(_sslFl) {
            session = Session.getInstance(this._prop, new Authenticator() {
                //認証設定
                protected PasswordAuthentication getPasswordAuthentication() {

                    // Returns the same credentials that connect passes explicitly.
                    return new PasswordAuthentication(_userId,_pw);

                }
            });
        } else {
            session = Session.getInstance(this._prop, this);
        }

        // Debug tracing is always on, so every SMTP exchange is logged.
        session.setDebug(true);
        return session;
    }
}
