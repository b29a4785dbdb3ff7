/*
 * Builds the top settings screen from an XML preference resource and refreshes two display-only
 * entries each time the fragment starts: one shows GlobalValue.version and the other the uuId
 * stored in the default SharedPreferences. When the fragment pauses, it halts any mail sending in
 * progress on the test and retry send preferences, provided those fields have been set.
 */
package DorbeVex.preference;

import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.settings.PreferenceRecordAutoAdjust;
import DorbeVex.settings.PreferenceSendRetry;
import DorbeVex.settings.PreferenceSendTest;
import DorbeVex.util.LogUtilBase;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import jp.rallerel.logic.common.R;

public class TopFragment extends PreferenceFragmentCompatEx {

    /** テストメール送信クラス */
    public PreferenceSendTest preferenceSendTest = null;

    /** リトライメール送信クラス */
    public PreferenceSendRetry preferenceSendRetry = null;

    /** 録音音量自動調整 */
    public PreferenceRecordAutoAdjust preferenceRecordAutoAdjust = null;

    // Preference画面の構築
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // xmlからpreferenceを読み込む
        addPreferencesFromResource(ResourceMapping.mail_setting_release_play_store);
        FragmentManager.setTopFragment(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // デフォルトのSharedPreferencesおよびUIを初期化
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Done in onStart rather than once at creation so the uuId entry reflects any value stored
        // while the fragment was off screen.
        _init(prefs);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both send preferences default to null, so each halt is guarded and a null field is
        // simply skipped.
        if (null != preferenceSendRetry) {
            preferenceSendRetry.haltSendMail();
        }
        if (null != preferenceSendTest) {
            preferenceSendTest.haltSendMail();
        }
    }
    /**
     * SharedPreferencesを元にUIを更新する
     * @param prefs
     */
    public void _init(SharedPreferences prefs) {
        LogUtilBase.d("MailSettingsActivity", "_init start");

        _initEditTextFreeText(getString(R.string.pref_key_screen_key4), GlobalValue.version);
        // A missing uuId falls back to the empty string rather than null.
        _initEditTextFreeText(getString(R.string.pref_key_screen_key5), prefs.getString(getString(R.string.pref_key_uuId),""));
    }

    @Override
    protected boolean isInputCheck(SharedPreferences prefs, FragmentActivity.SnackView snackView) {
        // Reports false for every input without reading prefs or snackView.
        return false;
    }

    @Override
    protected void onPreferenceChangeOther(Preference preference, Object newValue) {
        // NOP
    }
}
