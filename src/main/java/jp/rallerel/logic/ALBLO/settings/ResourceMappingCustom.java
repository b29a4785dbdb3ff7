/*
 * Fills the static resource-id fields inherited from the settings ResourceMapping base with this
 * app's generated R values. Shared settings code can then reach the config file, input-format
 * messages, preference layouts, buttons and dialog strings without referring to this package. Init
 * has no guard, so a second call only reassigns the same ids. Until it runs, the fields keep
 * whatever value the base class gives them.
 */
package jp.rallerel.logic.ALBLO.settings;

import DorbeVex.settings.ResourceMapping;

public class ResourceMappingCustom extends ResourceMapping {

	//app
	public static void Init(){

		//リソースId
		config = jp.rallerel.logic.ALBLO.R.raw.config;
		// Messages shown for the input-format checks, taken from this app's string resources.
		formatrequire = jp.rallerel.logic.ALBLO.R.string.formatrequire;
		formatalphanum = jp.rallerel.logic.ALBLO.R.string.formatalphanum;
		formathalf = jp.rallerel.logic.ALBLO.R.string.formathalf;
		formatport = jp.rallerel.logic.ALBLO.R.string.formatport;
		formatcomma = jp.rallerel.logic.ALBLO.R.string.formatcomma;

	    // Record auto-adjust block: its preference layout, the button id, and the dialog texts for
	    // start, stop, cancel, no connection, progress, signal, timeout and completion.
	    preference_record_auto_adjust = jp.rallerel.logic.ALBLO.R.layout.preference_record_auto_adjust;
		recordAutoAdjust_btn = jp.rallerel.logic.ALBLO.R.id.recordAutoAdjust_btn;
		srdialog_title = jp.rallerel.logic.ALBLO.R.string.srdialog_title;
		raadialog_start = jp.rallerel.logic.ALBLO.R.string.raadialog_start;
		dialog_start = jp.rallerel.logic.ALBLO.R.string.dialog_start;
		dialog_stop = jp.rallerel.logic.ALBLO.R.string.dialog_stop;
		dialog_cancel = jp.rallerel.logic.ALBLO.R.string.dialog_cancel;
		raadialog_noconnect1 = jp.rallerel.logic.ALBLO.R.string.raadialog_noconnect1;
		raadialog_noconnect2 = jp.rallerel.logic.ALBLO.R.string.raadialog_noconnect2;
		raadialog_process = jp.rallerel.logic.ALBLO.R.string.raadialog_process;
		raadialog_stop = jp.rallerel.logic.ALBLO.R.string.raadialog_stop;
		raadialog_asignal = jp.rallerel.logic.ALBLO.R.string.raadialog_asignal;
		raadialog_signaltimeout = jp.rallerel.logic.ALBLO.R.string.raadialog_signaltimeout;
		dialog_ok = jp.rallerel.logic.ALBLO.R.string.dialog_ok;
		raadialog_complete = jp.rallerel.logic.ALBLO.R.string.raadialog_complete;

	    // Send-retry block: its layout, the button id, dialog texts, the three retry error
	    // messages and the alert mail subject.
	    preference_send_retry = jp.rallerel.logic.ALBLO.R.layout.preference_send_retry;
		sendRetry_btn = jp.rallerel.logic.ALBLO.R.id.sendRetry_btn;
		srdialog_nomail = jp.rallerel.logic.ALBLO.R.string.srdialog_nomail;
		srdialog_process = jp.rallerel.logic.ALBLO.R.string.srdialog_process;
		testmail_title = jp.rallerel.logic.ALBLO.R.string.testmail_title;
		msg_err_mailsendretry1 = jp.rallerel.logic.ALBLO.R.string.msg_err_mailsendretry1;
		msg_err_mailsendretry2 = jp.rallerel.logic.ALBLO.R.string.msg_err_mailsendretry2;
		msg_err_mailsendretry3 = jp.rallerel.logic.ALBLO.R.string.msg_err_mailsendretry3;
		alertMail_subject = jp.rallerel.logic.ALBLO.R.string.alertMail_subject;
		srdialog_complete = jp.rallerel.logic.ALBLO.R.string.srdialog_complete;

	    // Send-test block: its layout, the button id, and the strings for the measurement and
	    // alert test mails and their titles.
	    preference_send_test = jp.rallerel.logic.ALBLO.R.layout.preference_send_test;
		sendTest_btn = jp.rallerel.logic.ALBLO.R.id.sendTest_btn;
		testmail_Measurement = jp.rallerel.logic.ALBLO.R.string.testmail_Measurement;
		testmail_Alert = jp.rallerel.logic.ALBLO.R.string.testmail_Alert;
		raadialog_title = jp.rallerel.logic.ALBLO.R.string.raadialog_title;
		send = jp.rallerel.logic.ALBLO.R.string.send;
		testmail_title2 = jp.rallerel.logic.ALBLO.R.string.testmail_title2;
		testMail_alertSubject = jp.rallerel.logic.ALBLO.R.string.testMail_alertSubject;

	}
}
