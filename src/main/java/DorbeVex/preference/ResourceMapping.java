/*
 * Holds, as mutable static ints, the layout, xml and string resource ids this package uses, so its
 * code does not reference one fixed R class. Every field starts at 0 and must be assigned before
 * the screens or the validation messages use it.
 */
package DorbeVex.preference;

public class ResourceMapping {
		public static int setting_fragment_dummy;
		public static int settingView;
		public static int setting_fragment;

		/**
		 * The lb_ ids are passed to the input checks as the name of the item in error.
		 */
		public static int setting_mail;
		public static int lb_receivMail;
		public static int lb_receivMail_Cc1;
		public static int lb_receivMail_Cc2;
		public static int lb_receivMail_Cc3;
		public static int setting_alert_mail;
		public static int lb_receivAlertMail;
		public static int lb_receivAlertMail_Cc1;
		public static int lb_receivAlertMail_Cc2;
		public static int lb_senderMail;

		public static int setting_smtp;
		public static int lb_smtp;
		public static int lb_port;
		public static int lb_smtpAccount;
		public static int lb_password;
		public static int sendTest_btn;
		public static int lb_oauth_accessToken;

		/**
		 * The edittext_title ids name the five option entries in option warnings.
		 */
		public static int setting_option;
		public static int edittext_title1;
		public static int edittext_title2;
		public static int edittext_title3;
		public static int edittext_title4;
		public static int edittext_title5;

		public static int key_main;
		public static int key_mail;
		public static int key_smtp;
		public static int key_option;
		public static int key_alert;

		//表題用文
		public static int Mail_title;
		public static int SMTP_title;
		/**
		 * The _title ids are passed as the screen name in the warning format.
		 */
		public static int Option_title;

		public static int ssl_use;
		public static int ssl_nouse;
		public static int oauth_use;
		public static int oauth_nouse;

		// 表題
		public static int mail_setting_release_play_store;
}
