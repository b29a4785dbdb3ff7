/*
 * Fills the shared preference module's static fields with this app's settings XML screens, keys,
 * labels and layout ids. They are grouped by screen: alert mail, normal mail, the common layout
 * and keys, options, and SMTP. Init must run before any settings page is shown, because the
 * settings activity reads setting_fragment and settingView from here.
 */
package jp.rallerel.logic.ALBLO.preference;

import DorbeVex.preference.ResourceMapping;

import jp.rallerel.logic.ALBLO.R;

/**
 * ResourceMappingにカスタム用の参照変数を設定するためのクラス。
 * AlbloCommonのResourceMappingのサブクラスとする。
 */
public class ResourceMappingCustom extends ResourceMapping {

	/**
	 * このクラスの参照変数と各種リソースを紐付ける。
	 */
	public static void Init(){
		setting_alert_mail = R.xml.setting_alert_mail;
		key_alert = R.string.key_alert;
		Mail_title = R.string.Mail_title;
		lb_receivAlertMail = R.string.lb_receivAlertMail;
		lb_receivAlertMail_Cc1 = R.string.lb_receivAlertMail_Cc1;
		lb_receivAlertMail_Cc2 = R.string.lb_receivAlertMail_Cc2;

		// The normal mail screen field takes the resource named setting_rmail; the two names
		// differ, so search for both when renaming.
		setting_mail = R.xml.setting_rmail;
		key_mail = R.string.key_mail;
		lb_receivMail = R.string.lb_receivMail;
		lb_receivMail_Cc1 = R.string.lb_receivMail_Cc1;
		lb_receivMail_Cc2 = R.string.lb_receivMail_Cc2;
		lb_receivMail_Cc3 = R.string.lb_receivMail_Cc3;

		setting_fragment = R.layout.setting_fragment;
		settingView = R.id.settingView;
		key_main = R.string.key_main;
		key_smtp = R.string.key_smtp;
		key_option = R.string.key_option;
        mail_setting_release_play_store = R.xml.mail_setting_release_play_store;

        setting_option = R.xml.setting_option;
        Option_title = R.string.Option_title;
        // Titles for the five option text entries; the mail bodies also read five such values.
        edittext_title1 = R.string.edittext_title1;
        edittext_title2 = R.string.edittext_title2;
        edittext_title3 = R.string.edittext_title3;
        edittext_title4 = R.string.edittext_title4;
        edittext_title5 = R.string.edittext_title5;

        setting_smtp = R.xml.setting_smtp;
        ssl_use = R.string.ssl_use;
        ssl_nouse = R.string.ssl_nouse;
        SMTP_title = R.string.SMTP_title;
        lb_senderMail = R.string.lb_senderMail;
        lb_smtp = R.string.lb_smtp;
        lb_port = R.string.lb_port;
        lb_smtpAccount = R.string.lb_smtpAccount;
        // The field and resource spellings also differ here: lb_oauth_accessToken holds
        // lb_oauth_access_token.
        lb_oauth_accessToken = R.string.lb_oauth_access_token;
        lb_password = R.string.lb_password;
        oauth_use = R.string.oauth_use;
        oauth_nouse = R.string.oauth_nouse;
	}
}
