/*
 * Shows the option preferences with five free-text entries and validates their stored values.
 * onCreatePreferences inflates the screen and records this fragment as current, so the activity's
 * back-key check runs only checkOption. onStart rebuilds the summaries from stored values on every
 * return to the screen. isInputCheck checks the five values in order and stops at the first
 * failure.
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
 * 設定画面のオプション設定用のFragment
 * </pre>
 */
public class OptionFragment extends PreferenceFragmentCompatEx {

	private static final String TAG = "MailSettingsActivity";

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		addPreferencesFromResource(ResourceMapping.setting_option);
		// Registering here makes FragmentManager.isCheckOption true and the other three address
		// and option checks false.
		FragmentManager.setOptionFragment(getContext());
	}

	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, so summaries match the stored values even after they were changed
		// elsewhere.
		_init(PreferenceManager.getDefaultSharedPreferences(getContext()));
	}

	@Override
	protected void onPreferenceChangeOther(Preference preference, Object newValue) {
	}

	public void _init(SharedPreferences sharedPref) {
		LogUtilBase.d(TAG, "_init start");
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_edittextKey1));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_edittextKey2));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_edittextKey3));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_edittextKey4));
		_initEditText(sharedPref, getContext().getString(R.string.pref_key_edittextKey5));
	}

	@Override
	public boolean isInputCheck(SharedPreferences sharedPref, FragmentActivity.SnackView snackView) {
		// The application context is used, not getContext(), because FragmentActivity.checkOption
		// calls this on a new instance that is never attached.
		String edittextKey1 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_edittextKey1), "");
		String edittextKey2 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_edittextKey2), "");
		String edittextKey3 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_edittextKey3), "");
		String edittextKey4 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_edittextKey4), "");
		String edittextKey5 = sharedPref.getString(AlbloApplication.getContext().getString(R.string.pref_key_edittextKey5), "");

		// Entries 1, 2, 4 and 5 go through the comma format check with false; entry 3 goes through
		// the alphanumeric check with true. The first failing entry ends the chain.
		if(!SettingInputCheck.isCheckFormatComma(snackView, false,edittextKey1,ResourceMapping.Option_title,ResourceMapping.edittext_title1)) {return false;}
		if(!SettingInputCheck.isCheckFormatComma(snackView, false,edittextKey2,ResourceMapping.Option_title,ResourceMapping.edittext_title2)) {return false;}
		if(!SettingInputCheck.isCheckFormatAlphaNum(snackView, true,edittextKey3,ResourceMapping.Option_title,ResourceMapping.edittext_title3)) {return false;}
		if(!SettingInputCheck.isCheckFormatComma(snackView, false,edittextKey4,ResourceMapping.Option_title,ResourceMapping.edittext_title4)) {return false;}
		if(!SettingInputCheck.isCheckFormatComma(snackView, false,edittextKey5,ResourceMapping.Option_title,ResourceMapping.edittext_title5)) {return false;}

		return true;
	}
}
