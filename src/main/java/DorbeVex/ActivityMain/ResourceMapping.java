/*
 * Static slots for string resource ids used by permission prompts, error messages and button
 * labels; each holds 0 until other code assigns the real id, so they must be filled before any
 * screen reads them.
 */
package DorbeVex.ActivityMain;

public class ResourceMapping {
	//R.string
	public static int permission_dialog_comment = 0;	//アラートダイアログのメッセージ
	public static int permission_dialog_ng = 0;			//アラートダイアログのNGボタンテキスト
	public static int permission_dialog_ok = 0;			//アラートダイアログのOKボタンテキスト
	public static int permission_snack_ver_first = 0;	//初回の許可確認スナックバーのメッセージ
	public static int permission_snack_bar_last = 0;	//初回の許可確からの正常表示スナックバーのメッセージ

	public static int msg_err_common = 0;
	public static	int msg_err_tusin = 0;
	public static	int msg_err_avail = 0;
	public static	int noavail_memory = 0;
	public static	int noavail_storage = 0;

	public static	int settingsOpenBtn = 0;
	public static	int sendFinishBtn = 0;

}
