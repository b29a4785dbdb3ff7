/*
 * Sends alert mails built on MailBase: a subclass supplies the body through _createBody, and this
 * class sends it to the alert recipient and up to two alert CC addresses read from preferences.
 * Sends go through the shared _send_mail, and the body file is queued for later deletion only when
 * that call returns "1".
 */
package DorbeVex.mail;

import DorbeVex.AlbloUtil;

import android.content.Context;

import java.io.File;

import jp.rallerel.logic.common.R;

public abstract class AlertMail extends MailBase
{
	public AlertMail(Context context)
	{
		super(context);
	}

	/**
	 * アラートメールの送信処理
	 * 
	 * @param paramSaveFileName 添付ファイルのファイル保存先のファイル名。ファイルの保存先はアプリケーションのディレクトリ以下
	 * @param mailSubject メールの件名。
	 */
	@Override
	public String send_mail(String mailSubject, String paramSaveFileName)
	{
		// 本文の作成
		String text = _createBody();

		// 添付ファイルの作成。（保存ファイルパス取得。＆本文からファイル作成。）
		String fileName = paramSaveFileName;
		// The body file is written before sending and queued for deletion only on "1", so after
		// any other result it stays on disk.
		AlbloUtil.createFile(text, fileName);

		String ret = _send_mail(mailSubject, text, "", "");

		if (ret.equals("1"))
		{
			// 送信に成功した場合は、ファイルの削除ファイルリストに入れておく。
			_delMailInfoList.add(fileName);
		}
			
		return ret;
	}
	
	/**
	 * アラートメールの送信処理(本文ファイルから送信)
	 * 
	 * @param mailSubject メールの件名。
	 * @param path 本文ファイル。送信に成功した場合はアプリケーションのディレクトリ以下の同名ファイルを削除対象とする
	 */
	@Override
	public String send_mail( String mailSubject, File path)
	{
		String ret = "0";
		// Without a context the files-directory path below cannot be built, so "0" is returned and
		// nothing is sent.
		if (_context == null)
		{
			return ret;
		}
		
        // 保存先ディレクトリの取得	(アプリ領域)
        String SAVE_DIR = _context.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
		
        String text = "";
        try {
            text = getBody(path);
        }catch(Exception ex) {
            // An unreadable body file gives "0", and nothing is queued.
            return ret;
        }
        
        ret = _send_mail(mailSubject, text, "", "");
        
        if (ret.equals("1"))
        {
	        // 送信に成功した場合は、ファイルの削除ファイルリストに入れておく。
        	String delFileName = SAVE_DIR + path.getName();
	        _delMailInfoList.add(delFileName);
        }

		return ret;
	}

	/**
	 * テストアラートメールの送信処理
	 */
	@Override
	public String send_test_mail(TestMail testMailInfoObj)
	{
		String ret = "0";

		if (_context == null) { return ret; }

		// _createBody runs, but the mail is built only from the TestMail subject and body, and no
		// file is written or queued.
		_createBody();
		
		// テストアラートメールの送信
		String title = testMailInfoObj.getSubject();
		String body = testMailInfoObj.getBody();
		ret = _send_mail(title, body, "", "");
		
		return ret;
	}

	/**
	 * アラートメールの抽出条件をもとに、アラートメールの本文を作成する。
	 * 
	 * @return String
	 */
	protected abstract String _createBody();
	
	/* (非 Javadoc)
	 * @see DorbeVex.mail.MailBase#getReceiverAdr()
	 */
	@Override
	protected String getReceiverAdr()
	{
		// メールの送信先設定
		String receiverMailAdr = _preference.getString(_context.getString(R.string.pref_key_receiverAlertMailAdr), "");
		
		return receiverMailAdr;
	}

	/* (非 Javadoc)
	 * @see DorbeVex.mail.MailBase#getReceiverAdrCc()
	 */
	@Override
	protected String getReceiverAdrCc()
	{
		// ＣＣアドレスの設定
		String ccAdrStr = "";
		String ccAdr1 = _preference.getString(_context.getString(R.string.pref_key_receiverAlertMailAdrCc1), "");
		String ccAdr2 = _preference.getString(_context.getString(R.string.pref_key_receiverAlertMailAdrCc2), "");

		// Non-empty CC entries are joined by a comma with no spaces: "a@x" and "b@x" give
		// "a@x,b@x", an empty first entry gives just "b@x", and two empty entries give "".
		if ( ccAdr1.equals( "") == false)
		{
			ccAdrStr += ccAdr1;
		}
		if ( ccAdr2.equals( "") == false)
		{
			if ( ccAdrStr.equals( "") == false)
			{
				ccAdrStr += ",";
			}
			
			ccAdrStr += ccAdr2;
		}
	
		return ccAdrStr;
	}
}
