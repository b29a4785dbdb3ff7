/*
 * Subclasses the base measurement view without changes and exposes the two constructors Android
 * uses from code and from layout inflation.
 */
package jp.rallerel.logic.ALBLO.view;

import DorbeVex.view.MeasurementView;

import android.content.Context;
import android.util.AttributeSet;

public class MeasurementViewCustom extends MeasurementView {

    public MeasurementViewCustom(Context context) {
        super(context);
    }

    public MeasurementViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
