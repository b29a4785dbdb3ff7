/*
 * Creates the top settings page. When it is given the hosting activity, it replaces the inherited
 * retry, auto-adjust and send-test preferences with this app's subclasses. Each is built on the
 * application context and linked back to that activity, the send-test one through
 * setMailSettingsActivity. The no-argument constructor leaves those inherited fields as they are.
 */
package jp.rallerel.logic.ALBLO.preference;

import DorbeVex.preference.FragmentActivity;
import DorbeVex.preference.TopFragment;

import android.content.Context;

import jp.rallerel.logic.ALBLO.settings.PreferenceRecordAutoAdjustCustom;
import jp.rallerel.logic.ALBLO.settings.PreferenceSendRetryCustom;
import jp.rallerel.logic.ALBLO.settings.preferenceSendTestCustom;

public class TopFragmentCustom extends TopFragment {

	//region インスタンス
    public TopFragmentCustom() {}
    //endregion

    public TopFragmentCustom(FragmentActivity _fragmentActivity) {
        Context context = _fragmentActivity.getApplicationContext();
        preferenceSendRetry = new PreferenceSendRetryCustom(context);
        preferenceSendRetry.setParentActivity(_fragmentActivity);
        preferenceRecordAutoAdjust = new PreferenceRecordAutoAdjustCustom(context);
        preferenceRecordAutoAdjust.setParentActivity(_fragmentActivity);
        preferenceSendTest = new preferenceSendTestCustom(context);
        preferenceSendTest.setMailSettingsActivity(_fragmentActivity);
    }
}
