/*
 * Builds the normal mail body and overrides the inherited Cc step. _createBody produces one
 * CRLF-terminated line in the same layout as the alert mail: value, latitude, longitude, the five
 * preference texts and a constant 3.
 */
package jp.rallerel.logic.ALBLO.mail;

import DorbeVex.mail.Mail;

import android.content.Context;

import jp.rallerel.logic.ALBLO.R;

public class MailCustom extends Mail {

    //region インスタンス取得
	//////////////////////////////////////////////////////////////////////////////////
	// インスタンス取得
	//////////////////////////////////////////////////////////////////////////////////
	public MailCustom(Context context) {
		super(context);
	}
	//endregion

	//region メール本文作成
	/**
	 * メール本文を作成する。
	 */
	@Override
	protected String _createBody(){
		
		// Each missing key falls back to an empty string, which keeps the field count at nine even
		// when nothing was entered.
		String edittextValue1 = _preference.getString(_context.getString(R.string.pref_key_edittextKey1), "");
		String edittextValue2 = _preference.getString(_context.getString(R.string.pref_key_edittextKey2), "");
		String edittextValue3 = _preference.getString(_context.getString(R.string.pref_key_edittextKey3), "");
		String edittextValue4 = _preference.getString(_context.getString(R.string.pref_key_edittextKey4), "");
		String edittextValue5 = _preference.getString(_context.getString(R.string.pref_key_edittextKey5), "");
		
		// The final field is the literal 3, the same constant the alert mail writes, so both kinds
		// of mail share one record format.
		return _value
		        +","+_latitude
		        +","+_longitude
		        +","+edittextValue1
		        +","+edittextValue2
		        +","+edittextValue3
		        +","+edittextValue4
		        +","+edittextValue5
		        +",3"
		        +"\r\n";
	}
	//endregion

	//region メールアドレスCc
    @Override
    protected void getReceiverAdrCc(String[] receiverAdr){
        // 値は読み出すのみで、配列には格納しない
        _preference.getString(_context.getString(R.string.pref_key_receiveMailAdrCc1), "");
        _preference.getString(_context.getString(R.string.pref_key_receiveMailAdrCc2), "");
        _preference.getString(_context.getString(R.string.pref_key_receiveMailAdrCc3), "");
    }
    //endregion
}
