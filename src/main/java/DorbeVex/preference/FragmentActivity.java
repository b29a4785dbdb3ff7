/*
 * Implements the settings screen's back-key gate: a back press is let through only when the stored
 * mail settings pass validation. On the back key's ACTION_DOWN, isInputCheckMain reads the default
 * SharedPreferences and hands them to the subclass's checkControl, with a SnackView so a failing
 * check can show a warning. Subclasses build checkControl from the four check helpers. Each helper
 * runs a fragment's isInputCheck only when FragmentManager's stored current-fragment value selects
 * that fragment. getSendMailInfo flattens the stored mail, SMTP and OAuth values into one string
 * map.
 */
package DorbeVex.preference;

import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.ui.SnackbarWarning;
import DorbeVex.util.LogUtilBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.HashMap;

import jp.rallerel.logic.common.R;

/**
 * <pre>
 * 設定画面のActivityです。
 * 下位のFragmentで処理を行う。
 * ・メール関係
 * ・SMTP関係
 * ・オプション関係
 * </pre>
 */
public abstract class FragmentActivity extends AppCompatActivity{

	private static final String TAG = "MailSettingsActivity";
	/**
	 * Set to null on every onCreate; nothing in this class assigns it afterwards.
	 */
	protected Fragment mCurrentFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtilBase.d(TAG, "onCreate start");
        // ResourceMapping fields start at 0, so setting_fragment must already hold a real layout
        // id when onCreate runs, or inflation fails.
        setContentView(ResourceMapping.setting_fragment);

		mCurrentFragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart(){
		super.onStart();
		LogUtilBase.d(TAG,"onStart start");
	}

	@Override
	protected void onPause() {
		// The shared pause flag is raised before the superclass does its pause handling.
		GlobalValue.isPause = true;
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the back key's ACTION_DOWN is validated; ACTION_UP and all other keys go
			// straight to the superclass unchanged.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// 入力チェックにエラーがない場合
				if(isInputCheckMain(this, findViewById(ResourceMapping.settingView),true)) {
					LogUtilBase.d(TAG,"戻るOK");
				} else {
					LogUtilBase.d(TAG,"戻るNG");
					// The down event is not passed to super, so the back navigation it would start
					// never begins. The user stays on the screen, and the warning shown by the
					// failing check explains why.
					return false;
				}
			}

		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * メール設定項目全てをチェックします。
	 * @param context SharedPreferencesの取得とチェックに使うContext
	 * @param targetView SnackBar の showに渡す
	 * @param isSnackBar エラー時にSnackBarを表示する場合TRUE
	 * @return boolean エラーの場合FALSE
	 */
	public boolean isInputCheckMain(Context context, View targetView, boolean isSnackBar) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// With isSnackBar false a null SnackView is passed, so checks must accept null and report
		// failure only through their return value.
		return checkControl(context, sharedPref, isSnackBar ? new SnackView(targetView) : null);
	}

	/**
	 * Carries the view that warnings are anchored to. show builds the text with the enclosing
	 * activity's getMessage and passes it to SnackbarWarning.
	 */
	public class SnackView extends AppCompatActivity {
		View targetView;

		public SnackView(View targetView) {
			this.targetView = targetView;
		}

		/**
		 * For example, show(fmt, Option_title, edittext_title3) fills fmt's two arguments with
		 * those two resolved strings.
		 */
		public void show(int format, int FragmentId, int errorItemId) {
			SnackbarWarning.showSnackbar(targetView, FragmentActivity.this.getMessage(format, FragmentId,errorItemId));
		}
	}

	/**
	 * Implementations return false as soon as one check fails, so at most one warning appears per
	 * back press.
	 */
	protected abstract boolean checkControl(Context context, SharedPreferences sharedPref, SnackView snackView);

	/**
	 * Returns true without checking when the stored current fragment is neither TopFragment nor
	 * this one. A fresh fragment is created just to run its isInputCheck, which reads only the
	 * passed preferences and the application context.
	 */
	protected boolean checkToAddressNormal(Context context, SharedPreferences sharedPref, SnackView snackView) {
		if(FragmentManager.isCheckToAddressNormal(context)) {
			if(!new ToAddressNormalFragment().isInputCheck(sharedPref, snackView)) {
				return false;
			}
		}

		return true;
	}

	protected boolean checkToAddressAlert(Context context, SharedPreferences sharedPref, SnackView snackView) {
		if(FragmentManager.isCheckToAddressAlert(context)) {
			if(!new ToAddressAlertFragment().isInputCheck(sharedPref, snackView)) {
				return false;
			}
		}

		return true;
	}

	protected boolean checkFromAddress(Context context, SharedPreferences sharedPref, SnackView snackView) {
		if(FragmentManager.isCheckFromAddress(context)) {
			if(!new FromAddressFragment().isInputCheck(sharedPref, snackView)) {
				return false;
			}
		}

		return true;
	}

	protected boolean checkOption(Context context, SharedPreferences sharedPref, SnackView snackView) {
		if(FragmentManager.isCheckOption(context)) {
			if(!new OptionFragment().isInputCheck(sharedPref, snackView)) {
				return false;
			}
		}

		return true;
	}

	/** 各Fragmentに設定されている値をすべて取得します。
	 *
	 * @return メール送信用のMap
	 */
	public HashMap<String, String> getSendMailInfo() {

		// Missing string settings are stored as "", and the two flags as "true" or "false", so
		// every value in the map is non-null.
		HashMap<String, String> sendMailInfo = new HashMap<>();

		// ユーザ情報を取得します。
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Keys come from string resources, so they must match the keys the preference XML uses.
		String receiverAdr = pref.getString(getString(R.string.pref_key_receiveMailAdr), "");
		String receiverAdrCc1 = pref.getString(getString(R.string.pref_key_receiveMailAdrCc1), "");
		String receiverAdrCc2 = pref.getString(getString(R.string.pref_key_receiveMailAdrCc2), "");
		String receiverAdrCc3 = pref.getString(getString(R.string.pref_key_receiveMailAdrCc3), "");

		String receiverAlertAdr = pref.getString(getString(R.string.pref_key_receiverAlertMailAdr), "");
		String receiverAlertAdrCc1 = pref.getString(getString(R.string.pref_key_receiverAlertMailAdrCc1), "");
		String receiverAlertAdrCc2 = pref.getString(getString(R.string.pref_key_receiverAlertMailAdrCc2), "");

		String senderAdr = pref.getString(getString(R.string.pref_key_senderMailAdr), "");
		String server = pref.getString(getString(R.string.pref_key_smtpAddress), "");
		String port = pref.getString(getString(R.string.pref_key_smtpPort), "");
		String account = pref.getString(getString(R.string.pref_key_smtpAccount), "");
		String pw = pref.getString(getString(R.string.pref_key_smtpPassword), "");
		boolean ssl = pref.getBoolean(getString(R.string.pref_key_smtpSSL),false);
		String uuid = pref.getString(getString(R.string.pref_key_uuId), "");

		sendMailInfo.put("receiverAdr", receiverAdr);
		sendMailInfo.put("receiverAdrCc1", receiverAdrCc1);
		sendMailInfo.put("receiverAdrCc2", receiverAdrCc2);
		sendMailInfo.put("receiverAdrCc3", receiverAdrCc3);
		sendMailInfo.put("receiverAlertAdr", receiverAlertAdr);
		sendMailInfo.put("receiverAlertAdrCc1", receiverAlertAdrCc1);
		sendMailInfo.put("receiverAlertAdrCc2", receiverAlertAdrCc2);

		sendMailInfo.put("senderAdr", senderAdr);
		sendMailInfo.put("server", server);
		sendMailInfo.put("port", port);
		sendMailInfo.put("account", account);
		sendMailInfo.put("pw", pw);
		// The boolean is turned into text because the map holds only strings.
		if(ssl)sendMailInfo.put("ssl","true");
		else sendMailInfo.put("ssl","false");
		sendMailInfo.put("uuId", uuid);

		// --- 2次認証機能追加 ---
		Boolean oauth = pref.getBoolean("oauth", false);
		// Unlike the resource-based keys above, the OAuth settings use literal key names.
		String oauthAuthenticationServerDivision = pref.getString("oauthAuthenticationServerDivision", "");
		String oauthClientId = pref.getString("oauthClientId", "");
		String oauthSecretId = pref.getString("oauthSecretId", "");
		String oauthTenantId = pref.getString("oauthTenantId", "");
		String oauthAuthenticationCode = pref.getString("oauthAuthenticationCode", "");
		String oauthAccessToken = pref.getString("oauthAccessToken", "");
		// An unset expiry defaults to 0, which becomes "0" in the map.
		Long oauthExpiresInSeconds = pref.getLong("oauthExpiresInSeconds", 0);

		if(oauth)sendMailInfo.put("oauth","true");
		else sendMailInfo.put("oauth","false");
		sendMailInfo.put("oauthAuthenticationServerDivision", oauthAuthenticationServerDivision);
		sendMailInfo.put("oauthClientId", oauthClientId);
		sendMailInfo.put("oauthSecretId", oauthSecretId);
		sendMailInfo.put("oauthTenantId", oauthTenantId);
		sendMailInfo.put("oauthAuthenticationCode", oauthAuthenticationCode);
		sendMailInfo.put("oauthAccessToken", oauthAccessToken);
		sendMailInfo.put("oauthExpiresInSeconds", oauthExpiresInSeconds.toString());

			return sendMailInfo;
	}

	public String getMessage(int format, int FragmentId, int errorItemId) {
			// Resolves both ids to strings and substitutes them, in order, into the format
			// resource.
			return getString(format, getString(FragmentId), getString(errorItemId));
	}
}
