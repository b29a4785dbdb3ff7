/*
 * Sends one mail through SmtpMailSender to a local GreenMail server and checks what arrived. send
 * starts GreenMail on a free port with an account whose login is sender and password secret, and
 * points the sender at the plain or SSL port. It returns the code send_mail gives: "1" in both
 * delivery tests, "2" for the wrong password. tearDown stops the server that the last send stored,
 * and each test calls send once.
 */
package jp.rallerel.logic.common.mail;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Tls;

public class SmtpMailSenderTest {

    private GreenMail greenMail;

    private String send(ServerSetup setup, boolean ssl, String password, String attachment) throws Exception {
        // dynamicPort picks a free port instead of the fixed test one.
        greenMail = new GreenMail(setup.dynamicPort());
        greenMail.start();
        greenMail.setUser("sender@example.com", "sender", "secret");
        int port = ssl ? greenMail.getSmtps().getPort() : greenMail.getSmtp().getPort();
        SmtpMailSender sender = new SmtpMailSender();
        sender.setSMTPServer("127.0.0.1", String.valueOf(port), "sender", password, ssl);
        return sender.send_mail("測定結果_1", "sender@example.com", "to@example.com", "cc1@example.com,cc2@example.com",
                "本文 0.25,3\r\n", attachment, "photo.jpg");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private void assertDelivered(byte[] photo) throws Exception {
        MimeMessage[] mails = greenMail.getReceivedMessages();
        // GreenMail keeps one copy per recipient, so one To and two Cc addresses give 3 messages.
        assertEquals(3, mails.length);
        MimeMessage mail = mails[0];
        assertEquals("測定結果_1", mail.getSubject());
        assertEquals("[sender@example.com]", Arrays.toString(mail.getFrom()));
        assertEquals("[to@example.com]", Arrays.toString(mail.getRecipients(MimeMessage.RecipientType.TO)));
        assertEquals("[cc1@example.com, cc2@example.com]",
                Arrays.toString(mail.getRecipients(MimeMessage.RecipientType.CC)));
        Multipart parts = (Multipart) mail.getContent();
        // Trimmed because the body was sent with a trailing CRLF.
        assertEquals("本文 0.25,3", parts.getBodyPart(0).getContent().toString().trim());
        assertEquals("photo.jpg", parts.getBodyPart(1).getFileName());
        // Compares the attachment bytes through their text form, such as "[1, 2, 3]".
        assertEquals(Arrays.toString(photo), Arrays.toString(parts.getBodyPart(1).getInputStream().readAllBytes()));
    }

    @Test
    public void deliversWithSmtpAuth() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
        assertEquals("1", send(ServerSetupTest.SMTP, false, "secret", photo.getPath()));
        assertDelivered(new byte[] { 1, 2, 3 });
    }

    @Test
    public void deliversOverSsl() throws Exception {
        Tls.trust();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] { 4, 5 });
        assertEquals("1", send(ServerSetupTest.SMTPS, true, "secret", photo.getPath()));
        assertDelivered(new byte[] { 4, 5 });
    }

    @Test
    public void wrongPasswordIsAnError() throws Exception {
        // No attachment path is given; the login must fail with "2" and nothing is received.
        assertEquals("2", send(ServerSetupTest.SMTP, false, "wrong", ""));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
