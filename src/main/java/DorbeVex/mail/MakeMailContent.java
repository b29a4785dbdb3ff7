/*
 * Builds a JavaMail MimeMessage ready for a sender: From, To and optional CC, the sent date, an
 * ISO-2022-JP B-encoded subject, a plain-text body part and at most one file attachment. The
 * session behind it has empty properties and debug output on, so all transport settings are left
 * to the code that sends the message.
 */
package DorbeVex.mail;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import jp.rallerel.logic.common.mail.MailSendException;

public class MakeMailContent {
	/**
	 * メール内容の作成処理
	 * 
	 * @param subject
	 *            件名
	 * @param fromAdr
	 *            送信元アドレス
	 * @param toAdr
	 *            送信先アドレス
	 * @param ccAdr
	 *            ＣＣ送信先アドレス
	 * @param text
	 *            本文
	 * @param filePath
	 *            添付ファイルファイルのファイル保存パス情報(ファイルのパス情報も含む)
	 * @param dispFileName
	 *            添付ファイルファイルの解凍後のファイル名
	 * @throws MailSendException
	 */
	public static MimeMessage makeMailContent(String subject, String fromAdr,
			String toAdr, String ccAdr, String text, String filePath,
			String dispFileName) throws MailSendException {
		MimeMessage msg = null;

		Session session = null;

		// メール送信の準備
		session = _createSession(true);

		msg = new MimeMessage(session);

		FileDataSource fds = null;
		// A null or empty filePath means the message carries no attachment part.
		if (filePath != null && !filePath.equals("")) {
			fds = new FileDataSource(filePath);
		}

		// Every failure leaves as an exception, so no partly built message is returned.
		try {
			// 差し出し人メアド設定
			msg.setFrom(new InternetAddress(fromAdr));

			// 送り先メアド設定
			// メール送信先が１件場合。
			if (toAdr.indexOf(",") > 0) {
				// メール送信先が複数の場合のみ。
				InternetAddress[] toAdrInfo = InternetAddress.parse(toAdr);
				// Reached when a comma sits at index 1 or later, as in "a@x,b@x"; a single
				// address, or one whose only comma is at index 0, goes to the InternetAddress
				// constructor instead.
				msg.setRecipients(MimeMessage.RecipientType.TO, toAdrInfo);
			} else {
				msg.setRecipient(MimeMessage.RecipientType.TO,
						new InternetAddress(toAdr));
			}

			// ＣＣメアド設定
			if (!ccAdr.equals("")) {
				// メール送信先が１件場合。
				if (ccAdr.indexOf(",") > 0) {
					// メール送信先が複数の場合のみ。
					InternetAddress[] ccaddr = InternetAddress.parse(ccAdr);
					// CC uses the same comma rule as To, and an empty ccAdr adds no CC; a null
					// ccAdr throws NullPointerException, which the last catch wraps in
					// RuntimeException.
					msg.setRecipients(MimeMessage.RecipientType.CC, ccaddr);
				} else {
					msg.setRecipient(MimeMessage.RecipientType.CC,
							new InternetAddress(ccAdr));
				}
			}

			// 送信日時
			msg.setSentDate(new Date());

			// エンコード指定
			msg.setHeader("Content-Transfer-Encoding", "7bit");
			msg.setHeader("Content-Type", "text/plain; charset=iso-2022-jp");

			// 件名、本文のエンコード
			msg.setSubject(MimeUtility.encodeText(subject, "iso-2022-jp",
					"B"), "iso-2022-jp");

			// The text body is always the first part, and an attachment, when present, is added
			// second.
			Multipart mp = new MimeMultipart();
			MimeBodyPart bp = new MimeBodyPart();
			bp.setContent(text, "text/plain; charset=iso-2022-jp");
			mp.addBodyPart(bp);

			// 添付ファイルがある場合のみ。
			if (fds != null) {
				bp = new MimeBodyPart();
				bp.setDataHandler(new DataHandler(fds));
				// The attachment's bytes come from filePath, while the name the recipient sees is
				// dispFileName, encoded with MimeUtility.encodeWord.
				bp.setFileName(MimeUtility.encodeWord(dispFileName));
				mp.addBodyPart(bp);
			}

			msg.setContent(mp, "text/plain; charset=iso-2022-jp");
			msg.saveChanges();
		} catch (NoSuchProviderException e1) {
			// NoSuchProviderException and other MessagingException become MailSendException
			// carrying only the message text; encoding and all other errors become
			// RuntimeException.
			throw new MailSendException(e1.getMessage());
		} catch (MessagingException e2) {
			throw new MailSendException(e2.getMessage());
		} catch (UnsupportedEncodingException e3) {
			throw new RuntimeException(e3);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return msg;
	}	
	
	
	/**
	 * セッション作成
	 * 
	 * @param nDebug
	 *            デバッグ
	 * @return セッション
	 */
	public static Session _createSession(boolean nDebug) {
		// SMTPのプロパティ設定
		Properties prop = new Properties();

		// Each call makes a new Session with no authenticator.
		Session session = Session.getInstance(prop, null);
		
		// makeMailContent always passes true, so debug output is on for every message built here.
		session.setDebug(nDebug);

		return session;
	}	
}
