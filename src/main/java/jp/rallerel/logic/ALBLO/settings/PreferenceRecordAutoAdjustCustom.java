/*
 * Adapts the record auto-adjust preference to this app. The four constructors pass Android's
 * standard preference constructor arguments to the base class unchanged, and the one override
 * answers the base class's plug check from Alblo's static state.
 */
package jp.rallerel.logic.ALBLO.settings;

import DorbeVex.settings.PreferenceRecordAutoAdjust;

import android.content.Context;
import android.util.AttributeSet;

import jp.rallerel.logic.ALBLO.Alblo;

public class PreferenceRecordAutoAdjustCustom extends PreferenceRecordAutoAdjust {

	public PreferenceRecordAutoAdjustCustom(Context context) {
		super(context);
	}

	public PreferenceRecordAutoAdjustCustom(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PreferenceRecordAutoAdjustCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceRecordAutoAdjustCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Reads Alblo.isPlugCheck() on every call, so the answer is the static value at the moment the
	 * base class asks and nothing is cached here.
	 */
	@Override
	protected boolean isIsPlugCheck() {
		return Alblo.isPlugCheck();
	}
}
