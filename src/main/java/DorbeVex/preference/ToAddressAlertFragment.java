/*
 * Shows the alert-mail recipient preferences: one address and two CC entries. It also validates
 * their stored values. Creating the screen records it as current, so the activity's back-key check
 * runs only checkToAddressAlert. onStart refreshes the three summaries. isInputCheck checks the
 * address, then CC1, then CC2, and stops at the first failure.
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
 * 設定画面用のToAddress(アラートメールアドレス）FragmentクラスのSubClass
 * </pre>
 */
public class ToAddressAlertFragment extends PreferenceFragmentCompatEx{

	private static final String TAG = "MailSettingsActivity";

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		addPreferencesFromResource(ResourceMapping.setting_alert_mail);
		// Makes FragmentManager.isCheckToAddressAlert true and the other fragment checks false
		// until another fragment registers.
		FragmentManager.setToAddressAlertFragment(getContext());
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
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_receiverAlertMailAdr));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_receiverAlertMailAdrCc1));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_receiverAlertMailAdrCc2));
	}

	@Override
	public boolean isInputCheck(SharedPreferences sharedPref, FragmentActivity.SnackView snackView) {
		// The application context is used because FragmentActivity.checkToAddressAlert calls this
		// on a new, unattached instance.
		String receiverAlertAdr = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_receiverAlertMailAdr), "");
		String receiverAlertAdrCc1 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_receiverAlertMailAdrCc1), "");
		String receiverAlertAdrCc2 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_receiverAlertMailAdrCc2), "");

		// All three alert addresses are checked with the flag false, unlike the normal recipient,
		// whose main address uses true.
		if(!SettingInputCheck.isCheckFormatHalf(snackView, false, receiverAlertAdr,ResourceMapping.Mail_title,ResourceMapping.lb_receivAlertMail)) {return false;}
		if(!SettingInputCheck.isCheckFormatHalf(snackView, false, receiverAlertAdrCc1,ResourceMapping.Mail_title,ResourceMapping.lb_receivAlertMail_Cc1)) {return false;}
		if(!SettingInputCheck.isCheckFormatHalf(snackView, false, receiverAlertAdrCc2,ResourceMapping.Mail_title,ResourceMapping.lb_receivAlertMail_Cc2)) {return false;}

		return true;
	}
}
