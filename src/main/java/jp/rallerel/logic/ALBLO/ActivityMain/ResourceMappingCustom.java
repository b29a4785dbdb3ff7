/*
 * Copies this app's view IDs and message strings into the static fields inherited from the shared
 * ActivityMain ResourceMapping, so shared activity code can reach them without this app's R class.
 * Init must run before anything reads those fields.
 */
package jp.rallerel.logic.ALBLO.ActivityMain;

import DorbeVex.ActivityMain.ResourceMapping;

import jp.rallerel.logic.ALBLO.R;

/**
 * ResourceMappingにカスタム用の参照変数を設定するためのクラス。
 * AlbloCommonのResourceMappingのサブクラスとする。
 */
public class ResourceMappingCustom extends ResourceMapping{

	//region AlbloBaseActivity
	//////////////////////////////////////////////////////////////////////////////////
	// AlbloBaseActivity
	//////////////////////////////////////////////////////////////////////////////////
	protected static void AlbloBaseActivity(){
		settingsOpenBtn = R.id.settingsOpenBtn;
		msg_err_tusin = R.string.msg_err_tusin;
		msg_err_common = R.string.msg_err_common;
		sendFinishBtn = R.id.sendFinishBtn;
		noavail_storage = R.string.noavail_storage;
		noavail_memory = R.string.noavail_memory;
		msg_err_avail = R.string.msg_err_avail;
		// Texts for the dialog and snackbar used around permission requests.
		permission_dialog_comment = R.string.permission_dialog_comment;
		permission_dialog_ok = R.string.permission_dialog_ok;
		permission_dialog_ng = R.string.permission_dialog_ng;
		permission_snack_ver_first = R.string.permission_snack_ver_first;
		permission_snack_bar_last = R.string.permission_snack_bar_last;
	}
	//endregion

	/**
	 * このクラスの参照変数と各種リソースを紐付ける。
	 */
	public static void Init(){

		// Init is the only caller, so a new group method has no effect until it is also called
		// here.
		AlbloBaseActivity();

	}
}
