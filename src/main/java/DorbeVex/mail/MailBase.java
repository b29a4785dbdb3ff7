/*
 * Shared sending core for the mail subclasses. init loads the SMTP settings, sender address,
 * device UUID and OAuth settings once from default shared preferences, and asks the subclass for
 * its To and CC strings. _send_mail then builds and sends each message through OAuth Gmail, OAuth
 * Office 365 or plain SMTP, depending on those settings. The public send_mail and send_test_mail
 * forms here send nothing and return "0", so a subclass handles only the forms it overrides.
 * Subclasses add file paths to _delMailInfoList after a send returns "1", and the caller later
 * removes those files with delFileList.
 */
package DorbeVex.mail;

import DorbeVex.AlbloUtil;
import DorbeVex.preference.FromAddressFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.mail.internet.MimeMessage;

import jp.rallerel.logic.common.R;
import jp.rallerel.logic.common.mail.OauthSendGmail;
import jp.rallerel.logic.common.mail.OauthSendOffice365;
import jp.rallerel.logic.common.mail.SmtpMailSender;

public abstract class MailBase
{
	protected static final String TERMINAL_TYPE = "3";

	/**
	 * @param _value the _value to set
	 */
	public void setValue(String _value)
	{
		this._value = _value;
	}

	/**
	 * @param _latitude the _latitude to set
	 */
	public void setLatitude(double _latitude)
	{
		this._latitude = _latitude;
	}

	/**
	 * @param _longitude the _longitude to set
	 */
	public void setLongitude(double _longitude)
	{
		this._longitude = _longitude;
	}

	protected Context _context = null;

	protected SharedPreferences _preference = null;

	protected String _senderAdr = null;
	protected String _receiverAdr = null;
	protected String _receiverAdrCc = null;
	protected String[] _receiverCC = null;
	
	protected String _server = null;
	protected String _port = null;

	protected String _userId = null;
	protected String _pw = null;
	protected boolean _sslFl = false;

	/**
	 * _sender is created once in init and reconfigured on every SMTP send, while the two OAuth
	 * senders are rebuilt on every OAuth send.
	 */
	protected SmtpMailSender _sender = null;
	protected OauthSendOffice365 _unSendOauthOffice365_sender = null;
	protected OauthSendGmail _unSendOauthGmail_sender = null;

	protected String _value = null;
	protected double _latitude = 0;
	protected double _longitude = 0;

	// UUID
	protected String _uuId = null;
	
	// 認証設定
	protected Boolean _oauth = null;
	
	// 認証サーバー種類
	protected String _division = null;
	
	// クライアントID
	protected String _oauthClientId = null;
	
	// シークレットキー
	protected String _oauthSecretId = null;
	
	// テナントID
	protected String _oauthTenantId = null;
	
	// 認証コード
	protected String _oauthAuthenticationCode = null;
	
	// アクセストークン
	protected String _oauthAccessToken = null;
	
	//有効期限
	protected Long _oauthExpiresInSeconds = null;
	

	/**
	 * 送信後に削除が必要なファイル情報リスト(ファイル名)。
	 */
	protected ArrayList<String> _delMailInfoList = new ArrayList<String>();

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public MailBase(Context context)
	{
		// init runs inside this constructor, so the abstract getReceiverAdr and getReceiverAdrCc
		// run before a subclass's field initializers and constructor body; overrides can depend
		// only on _context and _preference.
		init(context);
	}

	/**
	 * 
	 * @param context
	 */
	public void init(Context context)
	{
		// init is public, so calling it again reloads every setting after preferences change; it
		// does not touch _delMailInfoList.
		_context = context;

		_preference = PreferenceManager.getDefaultSharedPreferences(_context);

		// 送信元アドレス
		_senderAdr = _preference.getString( _context.getString(R.string.pref_key_senderMailAdr), "");

		// サーバー設定
		_server = _preference.getString( _context.getString(R.string.pref_key_smtpAddress), "");

		// ポート
		_port = _preference.getString( _context.getString(R.string.pref_key_smtpPort), "");

		// ＳＭＴＰアカウント設定
		_userId =  _preference.getString( _context.getString(R.string.pref_key_smtpAccount), "");
		
		// パスワード設定
		_pw = _preference.getString( _context.getString(R.string.pref_key_smtpPassword), "");
		
		// SSL/TLS設定
		_sslFl =  _preference.getBoolean( _context.getString(R.string.pref_key_smtpSSL), false);
		
		// UUID。
		_uuId =  _preference.getString( _context.getString(R.string.pref_key_uuId), "");
		
		_sender = new SmtpMailSender();
		
		getReceiverAdrCc(_receiverCC);

		// To and CC come from the subclass overrides, so AlertMail and Mail fill these same fields
		// from different preference keys.
		_receiverAdr = getReceiverAdr();
		// The OAuth settings read after this use literal key names rather than string resources.
		// With nothing stored, _oauth is false and the strings are empty, so sends go over SMTP.
		_receiverAdrCc = getReceiverAdrCc();

		// 認証設定
		_oauth =  _preference.getBoolean("oauth", false);
		
		// 認証サーバー種類
		_division = _preference.getString("oauthAuthenticationServerDivision", "");
		
		// クライアントID
		_oauthClientId = _preference.getString("oauthClientId", "");
		
		// シークレットキー
		_oauthSecretId = _preference.getString("oauthSecretId", "");
		
		// テナントID
		_oauthTenantId = _preference.getString("oauthTenantId", "");
		
		// 認証コード
		_oauthAuthenticationCode = _preference.getString("oauthAuthenticationCode", "");
		
		// アクセストークン
		_oauthAccessToken = _preference.getString("oauthAccessToken", "");
		
		//有効期限
		_oauthExpiresInSeconds = _preference.getLong("oauthExpiresInSeconds", 0);
			

	}	
	
	/**
	 * CCアドレスの読み込み
	 */
	protected void getReceiverAdrCc(String[] receiver)
	{
		// 非同期送信用ＣＣアドレス読み込み用
		String ccAdr1 = _preference.getString( _context.getString( R.string.pref_key_receiveMailAdrCc1), "");
		String ccAdr2 = _preference.getString( _context.getString( R.string.pref_key_receiveMailAdrCc2), "");
		String ccAdr3 = _preference.getString( _context.getString( R.string.pref_key_receiveMailAdrCc3), "");
		
	}

	/**
	 * メールの送信先アドレスを取得する
	 * 
	 * @return
	 */
	abstract protected String getReceiverAdr();

	/**
	 * メールのCC送信先アドレスを取得する
	 * 
	 * @return
	 */
	abstract protected String getReceiverAdrCc();

	/**
	 * 送信後に不要になったファイルのファイル一覧リストを取得する。
	 * 
	 * @return
	 */
	public ArrayList<String> getDelFileList()
	{
		// Returns the live list rather than a copy, so changes the caller makes alter what
		// delFileList deletes.
		return _delMailInfoList;
	}

	/**
	 * 送信後に削除が必要なファイルと情報リストを削除する。
	 */
	public void delFileList()
	{
		// toArray hands AlbloUtil.delFile a new array, and the list is not cleared, so its entries
		// remain after this call.
		AlbloUtil.delFile(_delMailInfoList.toArray(new String[0]));
	}

	/**
	 * 本文ファイルからの送信処理
	 * 
	 * @param subject メール件名。
	 * @param path 本文ファイル。
	 * @return String
	 */
	public String send_mail( String subject, File path)
	{
		// AlertMail overrides the (String, File) and (String, String) forms, Mail overrides the
		// two three-argument forms, and both override send_test_mail; any other form called on
		// them lands here and returns "0".
		return "0";
	}

	/**
	 * 本文を作成しての送信処理
	 * 
	 * @param subject メール件名。
	 * @param filename 本文ファイルの保存先のファイル名。
	 * @return String
	 */
	public String send_mail( String subject, String filename)
	{
		return "0";
	}

	/**
	 * 添付画像ファイル付きの送信処理
	 * 
	 * @param subject メール件名。
	 * @param filename 本文ファイルの保存先のファイル名。
	 * @param imgFilename 添付画像ファイルのパス。
	 * @return String
	 */
	public String send_mail( String subject, String filename, String imgFilename )
	{
		return "0";
	}

	/**
	 * 本文ファイルと添付ファイルからの送信処理
	 * 
	 * @param subject メール件名。
	 * @param path 本文ファイル。
	 * @param fileData 添付ファイル。
	 * @return String
	 */
	public String send_mail( String subject, File path, File fileData)
	{
		return "0";
	}

	/**
	 * テストアラートメールの送信処理
	 * 
	 * @param testMailInfoObj
	 * @return
	 */
	public String send_test_mail(TestMail testMailInfoObj)
	{
		return "0";
	}

	/**
	 * メールの送信処理(共通処理) 添付ファイルは１ファイルのみ対応。
	 * 
	 * @param subject
	 * @param bodyStr
	 * @param fileName
	 * @param dispFileName
	 * @return
	 */
	protected String _send_mail(String subject, String bodyStr, String fileName, String dispFileName)
	{
		MimeMessage mailContent = null;
		
		// _oauth unboxes here; init always sets it from getBoolean, so it is non-null once
		// construction finishes. On the OAuth paths the result is the sender's own string, or "2"
		// on any failure.
		if (_oauth)
		{
			// The division is compared with FromAddressFragment's constants. An empty or unknown
			// value falls to the final else and returns "2" without trying SMTP.
			if (_division.equals(FromAddressFragment.OAUTH_DIVISION_GMAIL))
			{
				// Each send builds a new Gmail sender from the stored token and expiry; the Office
				// 365 branch does the same and also passes _pw.
				_unSendOauthGmail_sender = new OauthSendGmail(_userId, _oauthClientId, _oauthSecretId, _oauthTenantId, _oauthAccessToken, _oauthExpiresInSeconds);
				
				try
				{
					mailContent = MakeMailContent.makeMailContent(subject, _senderAdr, _receiverAdr, _receiverAdrCc, bodyStr, fileName, dispFileName);
					
					_unSendOauthGmail_sender.setMailContent(mailContent);

					return _unSendOauthGmail_sender.send_gmail();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception from building the message, including MailSendException or a
					// RuntimeException, or from sending it, is printed and reported as "2".
					return "2";
					
				}

			}
			else if (_division.equals(FromAddressFragment.OAUTH_DIVISION_OFFICE365))
			{
		
				_unSendOauthOffice365_sender = new OauthSendOffice365(_userId, _oauthClientId, _oauthSecretId, _oauthTenantId, _oauthAccessToken, _oauthExpiresInSeconds, _pw);
				
				try
				{
					mailContent = MakeMailContent.makeMailContent(subject, _senderAdr, _receiverAdr, _receiverAdrCc, bodyStr, fileName, dispFileName);
					
					_unSendOauthOffice365_sender.setMailContent(mailContent);

					return _unSendOauthOffice365_sender.send_Office365();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return "2";
					
				}

				
			}
			else
			{
				return "2";
			}
			
				
		}
		else
		{
			// SMTPサーバー設定
			_sender.setSMTPServer(_server, _port, _userId, _pw, _sslFl);
	
			// メール送信
			return _sender.send_mail(subject, _senderAdr, _receiverAdr,_receiverAdrCc, bodyStr, fileName, dispFileName);
		}
	}
	
	/*
	 * FileのBody部を取得
	 */
	protected String getBody(File file) throws Exception 
	{
        BufferedReader reader = null;
        StringBuilder sb = null;

        try {
            // Reads the whole file one char at a time with the platform default charset, so the
            // text is right only if the file uses that charset; I/O errors propagate, and the
            // callers turn them into "0".
            reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath())));
            sb = new StringBuilder();
            int ch;
            while ((ch = reader.read()) != -1) {
                sb.append((char)ch);
            }
        } finally {
            // BufferedReaderを閉じる
            if (reader != null) reader.close();
        }
        // An empty file gives an empty body; the reader is closed in finally on both the normal
        // and the error path.
        return sb.toString();
    }
}
