package standin;

import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Address;
import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import jp.rallerel.logic.ALBLO.R;

/**
 * The start: runs Alblo under Robolectric as a phone runs it, with the checker stand-in playing a
 * measurement of the value given as -Dchecker.value, and prints what the screen shows as it
 * changes and the mails that this machine's SMTP server (GreenMail) received.
 */
@RunWith(PhoneRunner.class)
public class AlbloStart {

    private static final String[] SCREENS = { "connect", "device start", "camera start", "analysis",
            "send mail", "result" };

    @Test
    public void start() throws Exception {
        String value = System.getProperty("checker.value", "5.21");
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        greenMail.setUser("sender@example.com", "sender", "secret");
        Phone phone = new Phone(Checker.measurement(value));
        phone.storeMailSettings(greenMail.getSmtp().getPort(), true);
        System.out.println("checker plays a measurement of " + value);
        phone.start();
        String[] shown = { "" };
        int[] ids = { R.id.errMsg1, R.id.errMsg2, R.id.valueView };
        phone.run(() -> {
            StringBuilder now = new StringBuilder("screen: " + SCREENS[Math.max(0, phone.screen())]);
            for (int id : ids) {
                TextView text = phone.alblo.findViewById(id);
                if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                    now.append(" | ").append(text.getText());
                }
            }
            if (!now.toString().equals(shown[0])) {
                shown[0] = now.toString();
                System.out.println(shown[0]);
            }
            return phone.screen() == 5 && greenMail.getReceivedMessages().length > 0;
        }, 60000);
        greenMail.waitForIncomingEmail(5000, value.equals("0.00") ? 1 : 2);
        phone.stop();
        java.util.Set<String> printed = new java.util.HashSet<>();
        for (MimeMessage m : greenMail.getReceivedMessages()) {
            if (!printed.add(m.getMessageID())) {
                continue;
            }
            System.out.println("--- mail");
            print("from", m.getFrom());
            print("to", m.getRecipients(MimeMessage.RecipientType.TO));
            print("cc", m.getRecipients(MimeMessage.RecipientType.CC));
            System.out.println("subject: " + m.getSubject());
            Multipart parts = (Multipart) m.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                BodyPart part = parts.getBodyPart(i);
                if (part.getFileName() == null) {
                    System.out.println("body: " + part.getContent().toString().trim());
                } else {
                    System.out.println("attachment: " + MimeUtility.decodeText(part.getFileName()));
                }
            }
        }
        greenMail.stop();
    }

    private static void print(String label, Address[] addresses) {
        System.out.println(label + ": " + (addresses == null ? "" : Arrays.toString(addresses)));
    }
}
