/*
 * Shows the normal-mail recipient preferences: one address and three CC entries. It also validates
 * their stored values. Creating the screen records it as current, so the activity's back-key check
 * runs only checkToAddressNormal. onStart refreshes the four summaries from stored values.
 * isInputCheck checks the main address and then each CC in order, returning false at the first
 * failure so only one warning is shown.
 */
package DorbeVex.preference;

import DorbeVex.AlbloApplication;
import DorbeVex.settings.SettingInputCheck;
import DorbeVex.util.LogUtilBase;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import jp.rallerel.logic.common.R;

/**
 * <pre>
 * 設定画面用のToAddress(通常メールアドレス）FragmentクラスのSubClass
 * </pre>
 */
public class ToAddressNormalFragment extends PreferenceFragmentCompatEx{

	private static final String TAG = "MailSettingsActivity";

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		addPreferencesFromResource(ResourceMapping.setting_mail);
		// Makes FragmentManager.isCheckToAddressNormal true and the other fragment checks false
		// until another fragment registers.
		FragmentManager.setToAddressNormalFragment(getContext());
	}

	@Override
	protected void onPreferenceChangeOther(Preference pref, Object sharedPref) {
	}

	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, so summaries show the currently stored addresses.
		_init(PreferenceManager.getDefaultSharedPreferences(getContext()));
	}

	public void _init(SharedPreferences sharedPref) {
		LogUtilBase.d(TAG, "_init start");
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_receiveMailAdr));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_receiveMailAdrCc1));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_receiveMailAdrCc2));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_receiveMailAdrCc3));
	}

	@Override
	public boolean isInputCheck(SharedPreferences sharedPref, FragmentActivity.SnackView snackView) {
		// The application context is used because FragmentActivity.checkToAddressNormal calls this
		// on a new instance with no host activity.
		String receiveMailAdr = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_receiveMailAdr), "");
		String receiveMailAdrCc1 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_receiveMailAdrCc1), "");
		String receiveMailAdrCc2 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_receiveMailAdrCc2), "");
		String receiveMailAdrCc3 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_receiveMailAdrCc3), "");

		// The main address is the only one checked with the flag true; the three CC entries use
		// false. If the main address fails, the CCs are not checked.
		if(!SettingInputCheck.isCheckFormatHalf(snackView, true, receiveMailAdr,ResourceMapping.Mail_title,ResourceMapping.lb_receivMail)) {return false;}
		if(!SettingInputCheck.isCheckFormatHalf(snackView, false, receiveMailAdrCc1,ResourceMapping.Mail_title,ResourceMapping.lb_receivMail_Cc1)) {return false;}
		if(!SettingInputCheck.isCheckFormatHalf(snackView, false, receiveMailAdrCc2,ResourceMapping.Mail_title,ResourceMapping.lb_receivMail_Cc2)) {return false;}
		if(!SettingInputCheck.isCheckFormatHalf(snackView, false, receiveMailAdrCc3,ResourceMapping.Mail_title,ResourceMapping.lb_receivMail_Cc3)) {return false;}
		return true;
	}
}
