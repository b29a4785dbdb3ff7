/*
 * Expects makeMailContent to throw MailSendException for a recipient address containing two @
 * signs.
 */
package DorbeVex.mail;

import org.junit.Test;

import jp.rallerel.logic.common.mail.MailSendException;

public class MakeMailContentTest {

    @Test(expected = MailSendException.class)
    public void invalidRecipientIsAnError() throws Exception {
        MakeMailContent.makeMailContent("subject", "sender@example.com", "to@@example.com", "", "body", "", "");
    }
}
