/*
 * Sends data mails built on MailBase, with the subclass supplying the body through _createBody.
 * Each subject is prefixed with this device's _uuId from preferences, and so is each attachment's
 * display name. _getSubject and _getImageFileName swap an existing UUID prefix for the current
 * one, so a resent item is not tagged twice. One form writes a freshly built body to a file and
 * attaches an image; the other reads a stored body file and attaches a file only if one exists.
 * Body and attachment paths join the shared delete list only when _send_mail returns "1".
 * Recipients are the data-mail address plus up to three CC addresses.
 */
package DorbeVex.mail;

import DorbeVex.AlbloUtil;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.rallerel.logic.common.R;

/**
 * データ送信メールクラス
 * 
 */
public abstract class Mail extends MailBase
{
	public Mail(Context context)
	{
		super(context);
	}

	/**
	 * 添付画像ファイル付きの送信処理
	 * 
	 * @param subject			メールの件名。
	 * @param paramFileName 本文ファイルの保存先のファイル名(パス含む)。
	 * @param strImgFilePath 添付画像ファイルのパス。ファイルが存在しない場合は送信しない
	 */
	@Override
	public String send_mail(String subject, String paramFileName, String strImgFilePath)
	{
		// ret starts at "1", so a missing image file returns "1" even though nothing was sent, no
		// body file was written and nothing was queued.
		String ret = "1";
		File file = new File(strImgFilePath);
		
		if ( file.exists() && file.isFile())
		{
			// 本文の作成。（本文からファイル作成。）
			String bodyText = _createBody();
			AlbloUtil.createFile(bodyText, paramFileName);

			// UUID追加（送信件名の先頭に追加）
			ret = _send_mail(_uuId + "_" + subject, bodyText, strImgFilePath, (_uuId + "_" + file.getName()));

			// The subject above gets _uuId prepended directly rather than through _getSubject, so
			// a subject already starting with a UUID keeps it behind the new prefix.
			if (ret.equals("1"))
			{
				// 送信に成功した場合は、ファイルの削除ファイルリストに入れておく。
				// 本文ファイル
				_delMailInfoList.add(paramFileName);
				
				// 添付ファイルの削除
				_delMailInfoList.add(strImgFilePath);
			}
		}
			
		return ret;
	}
	
	/**
	 * 本文ファイルと添付ファイルからの送信処理
	 * 
	 * @param subject	メールの件名。
	 * @param path 本文ファイル。
	 * @param fileData 添付ファイル。存在しない場合は添付なしで送信する
	 */
	@Override
	public String send_mail( String subject, File path, File fileData)
	{
		String ret = "0";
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
            return ret;
        }
        
        // delFileName is the same-named file in the app files directory, not path itself: a body
        // read from /cache/b.txt queues <files dir>/b.txt.
        File file = new File(path.getAbsoluteFile() + "");
        String delFileName = SAVE_DIR + file.getName();
		
		if ( fileData.exists() && fileData.isFile())
		{
			// fileData is only checked for existence here; the path that gets attached and later
			// queued is the same-named file under the app files directory.
			file = new File(fileData.getAbsoluteFile() + "");
			String imgFileName = SAVE_DIR + file.getName();
	        ret = _send_mail( _getSubject( subject), text, imgFileName, _getImageFileName(file));
			
			if ( ret.equals( "1"))
			{
				// 送信に成功した場合は、ファイルの削除ファイルリストに入れておく。
				// 本文ファイル
				_delMailInfoList.add( delFileName);
				
				// 添付ファイルがある場合は、添付ファイルを削除
				_delMailInfoList.add( imgFileName);
			}
		}
		else
		{
	        // With no attachment file, only the body file is queued after a "1".
	        ret = _send_mail(_getSubject( subject), text, "", "");
	        
	        if (ret.equals( "1"))
	        {
		        // 送信に成功した場合は、ファイルの削除ファイルリストに入れておく。
		        // 本文ファイル
		        _delMailInfoList.add( delFileName);
	        }
		}
		
		return ret;
	}

	/**
	 * テストメールの送信処理
	 */
	@Override
	public String send_test_mail(TestMail testMailInfoObj)
	{
		String ret = "0";

		if (_context == null) { return ret; }

		String text = testMailInfoObj.getBody();

		// テストメールの送信
		// 件名の先頭にUUIDを付加
		String subject = _getSubject( testMailInfoObj.getSubject());
		
		// The test subject goes through _getSubject, so it carries the device UUID like a data
		// mail; no file is written or queued.
		ret = _send_mail(subject, text, "", "");

		return ret;
	}
	
	/**
	 * Group 3 is everything after the "_" that follows a complete UUID. A prefix that is not a
	 * full UUID is kept whole, so with _uuId "U" the subject "abc_x" becomes "U_abc_x".
	 */
	private String _getSubject( String subject)
	{
		String retString = "";
		// A UUID (8-4-4-4-12 hex digits) and "_". With _uuId "U", a resent
		// "0f8fad5b-d9cb-469f-a165-70867728950e_x" becomes "U_x", while "Report_May" becomes
		// "U_Report_May".
		String regstring = "^([0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12})_(.*)$";
		Pattern pattern = Pattern.compile( regstring);
		Matcher matcher = pattern.matcher( subject);
		if ( matcher.find())
		{
			// 頭にUUIDがついていた場合は、そこからの文字列を抽出（UUIDは除去して）
			retString = _uuId + "_" + matcher.group(3);
		}
		else
		{
			retString = _uuId + "_" + subject;
		}
		
		return retString;
	}
	
	/**
	 * Applies the same rule to the file's name only, ignoring its directory: with _uuId "U", both
	 * "p.jpg" and "0f8fad5b-d9cb-469f-a165-70867728950e_p.jpg" become "U_p.jpg".
	 */
	private String _getImageFileName( File file)
	{
		String retString = "";
		String regstring = "^([0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12})_(.*)$";
		Pattern pattern = Pattern.compile( regstring);
		String imgFileName = file.getName();
		Matcher matcher = pattern.matcher( imgFileName);
		if ( matcher.find())
		{
			// 頭にUUIDがついていた場合は、そこからの文字列を抽出（UUIDは除去して）
			retString = _uuId + "_" + matcher.group(3);
		}
		else
		{
			retString = _uuId + "_" + imgFileName;
		}
		
		return retString;
	}

	/**
	 * メールの本文を作成する。
	 * 
	 * @return String
	 */
	abstract protected String _createBody();

	/* (非 Javadoc)
	 * @see DorbeVex.mail.MailBase#getReceiverAdr()
	 */
	@Override
	protected String getReceiverAdr()
	{
		// メールの送信先設定
		String adr = _preference.getString(_context.getString(R.string.pref_key_receiveMailAdr), "");
		
		return adr;
	}

	/* (非 Javadoc)
	 * @see DorbeVex.mail.MailBase#getReceiverAdrCc()
	 */
	@Override
	protected String getReceiverAdrCc()
	{
		// ＣＣアドレスの設定
		String ccAdrStr = "";
		String ccAdr1 = _preference.getString( _context.getString( R.string.pref_key_receiveMailAdrCc1), "");
		String ccAdr2 = _preference.getString( _context.getString( R.string.pref_key_receiveMailAdrCc2), "");
		String ccAdr3 = _preference.getString( _context.getString( R.string.pref_key_receiveMailAdrCc3), "");
		// Up to three CC entries are joined by commas, skipping empty ones: with cc1 "", cc2 "b@x"
		// and cc3 "c@x" the result is "b@x,c@x".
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
		if ( ccAdr3.equals( "") == false)
		{
			if ( ccAdrStr.equals( "") == false)
			{
				ccAdrStr += ",";
			}
			
			ccAdrStr += ccAdr3;
		}
	
		return ccAdrStr;
	}
}
