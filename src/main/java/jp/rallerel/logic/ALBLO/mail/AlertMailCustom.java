/*
 * Builds the alert mail body as one comma-separated line: measured value, latitude, longitude,
 * five user-entered texts read from preferences, and a constant final field 3, ended by CRLF.
 */
package jp.rallerel.logic.ALBLO.mail;

import DorbeVex.mail.AlertMail;

import android.content.Context;

import jp.rallerel.logic.ALBLO.R;

public class AlertMailCustom extends AlertMail {


	//region インスタンス取得
	//////////////////////////////////////////////////////////////////////////////////
	// インスタンス取得
	//////////////////////////////////////////////////////////////////////////////////
	public AlertMailCustom(Context context) {
		super(context);
	}
	//endregion

	//region メール本文作成
	/**
	 * メール本文を作成する。
	 */
	@Override
	protected String _createBody(){

		// Unset keys fall back to empty strings, so the line always has nine fields; for example,
		// value 12 at 35.6 and 139.7 with nothing entered gives 12,35.6,139.7,,,,,,3 followed by
		// CRLF.
		String edittextValue1 = _preference.getString(_context.getString(R.string.pref_key_edittextKey1), "");
		String edittextValue2 = _preference.getString(_context.getString(R.string.pref_key_edittextKey2), "");
		String edittextValue3 = _preference.getString(_context.getString(R.string.pref_key_edittextKey3), "");
		String edittextValue4 = _preference.getString(_context.getString(R.string.pref_key_edittextKey4), "");
		String edittextValue5 = _preference.getString(_context.getString(R.string.pref_key_edittextKey5), "");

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
}
