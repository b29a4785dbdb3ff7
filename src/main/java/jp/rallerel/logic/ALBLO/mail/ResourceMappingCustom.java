/*
 * Sets the shared mail module's alert body field to this app's string resource. Init must run
 * before the shared alert mail code reads alertMail_body.
 */
package jp.rallerel.logic.ALBLO.mail;

import DorbeVex.mail.ResourceMapping;

import jp.rallerel.logic.ALBLO.R;

/**
 * ResourceMappingにカスタム用の参照変数を設定するためのクラス。
 * AlbloCommonのResourceMappingのサブクラスとする。
 */
public class ResourceMappingCustom extends ResourceMapping {

	//region AlertMail
	//////////////////////////////////////////////////////////////////////////////////
	// AlertMail
	//////////////////////////////////////////////////////////////////////////////////
	protected static void AlertMail(){
		alertMail_body = R.string.alertMail_body;
	}
	//endregion
	/**
	 * このクラスの参照変数と各種リソースを紐付ける。
	 */
	public static void Init(){
		AlertMail();
	}
}
