package jp.rallerel.logic.ALBLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import DorbeVex.view.MeasurementView;
import standin.Checker;
import standin.Phone;
import standin.PhoneRunner;

@RunWith(PhoneRunner.class)
public class MeasurementTest {

    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private Phone phone;

    @Before
    public void setUp() {
        greenMail.start();
        greenMail.setUser("sender@example.com", "sender", "secret");
    }

    @After
    public void tearDown() {
        if (phone != null) {
            phone.stop();
        }
        greenMail.stop();
    }

    @Test
    public void measurementWithValueSendsMailAndAlert() throws Exception {
        phone = new Phone(Checker.measurement("5.21"));
        phone.storeMailSettings(greenMail.getSmtp().getPort(), true);
        org.robolectric.shadows.ShadowLog.stream = System.out; Alblo._debugFl = true;
        Alblo alblo = phone.start();
        assertTrue(phone.run(() -> phone.screen() == MeasurementView.CONTENT_TYPE_RESULT, 40000));
        TextView value = alblo.findViewById(R.id.valueView);
        assertEquals("5.21 mg/L", value.getText().toString());
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        for (MimeMessage m : greenMail.getReceivedMessages()) {
            System.out.println(m.getSubject() + " " + GreenMailUtil.getWholeMessage(m));
        }
    }
}
