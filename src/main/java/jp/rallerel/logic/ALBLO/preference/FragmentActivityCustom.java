/*
 * Hosts the settings pages and, on each resume, rebuilds the visible page from the fragment id
 * that FragmentManager reports, swapping in this app's fragment subclasses. The constructor and
 * onResume both store the instance in GlobalValue. GlobalValue.isPause lets other code make the
 * next resume skip the rebuild. checkControl validates the entered settings in a fixed order.
 */
package jp.rallerel.logic.ALBLO.preference;

import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.preference.FragmentActivity;
import DorbeVex.preference.FragmentManager;
import DorbeVex.preference.ResourceMapping;

import android.content.Context;
import android.content.SharedPreferences;

public class FragmentActivityCustom extends FragmentActivity {

	//region 画面再表示
	//////////////////////////////////////////////////////////////////////////////////
	// 画面再表示
	//////////////////////////////////////////////////////////////////////////////////
	@Override 
    public void onResume() { 
		super.onResume();
		GlobalValue.fragmentActivityCustom = this;
		// While isPause is true the page rebuild is skipped. The flag is cleared at the end either
		// way.
		if( GlobalValue.isPause==false ) {
			// Non and TopFragment both lead to the top page, built with this activity so its
			// preferences can reach it; the other pages use no-argument constructors.
			int currentFragment = FragmentManager.getCurrentFragment(this);
			if( currentFragment== FragmentManager.Fragment.Non.toInt() ){
				mCurrentFragment = new TopFragmentCustom(this);
				setContentView(ResourceMapping.setting_fragment);
			} else if( currentFragment== FragmentManager.Fragment.FromAddressFragment.toInt() ){
				mCurrentFragment = new FromAddressFragmentCustom();
			} else if( currentFragment== FragmentManager.Fragment.OptionFragment.toInt() ) {
				mCurrentFragment = new OptionFragmentCustom();
			} else if( currentFragment== FragmentManager.Fragment.ToAddressAlertFragment.toInt() ) {
				mCurrentFragment = new ToAddressAlertFragmentCustom();
			} else if( currentFragment== FragmentManager.Fragment.ToAddressNormalFragment.toInt() ) {
				mCurrentFragment = new ToAddressNormalFragmentCustom();
			} else if( currentFragment== FragmentManager.Fragment.TopFragment.toInt() ) {
				mCurrentFragment = new TopFragmentCustom(this);
				setContentView(ResourceMapping.setting_fragment);
			}
			// fragmentレイアウトを動的に設定
			setContentView(ResourceMapping.setting_fragment);
			// The layout is set before the replace so that the settingView container exists. Both
			// ids come from the preference ResourceMappingCustom.Init, which must already have
			// run.
			this.getSupportFragmentManager().beginTransaction()
					.replace(ResourceMapping.settingView, mCurrentFragment)
					.commit();
		}
		GlobalValue.isPause = false;
	}
	//endregion

	public FragmentActivityCustom() {
		// Also set here, so the global points at the newest instance even before its first resume.
		GlobalValue.fragmentActivityCustom = this;
	}

	@Override
	protected boolean checkControl(Context context, SharedPreferences preference, SnackView snackView ) {
		// Once a check returns false the later ones are skipped, so normal recipients are checked
		// first, then alert recipients, sender and options.
		if( false==checkToAddressNormal(context,preference, snackView ) ){
			//列挙されているメールアドレスの書式が正しくないため、処理を中断します。
			return false;
		}
		if( false==checkToAddressAlert(context,preference, snackView ) ){
			//列挙されているメールアドレスの書式が正しくないため、処理を中断します。
			return false;
		}
		if( false==checkFromAddress(context,preference, snackView ) ){
			//列挙されているメールアドレスの書式が正しくないため、処理を中断します。
			return false;
		}
		if( false==checkOption(context,preference, snackView ) ) {
			//入力値に誤りがあったため、処理を中断します。
			return false;
		}
		return true;
	}

}
