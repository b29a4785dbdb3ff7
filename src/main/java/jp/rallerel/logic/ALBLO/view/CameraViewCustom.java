/*
 * Subclasses the base camera view without changes and exposes the two constructors Android uses
 * from code and from layout inflation.
 */
package jp.rallerel.logic.ALBLO.view;

import DorbeVex.view.CameraView;

import android.content.Context;
import android.util.AttributeSet;

public class CameraViewCustom extends CameraView {

    public CameraViewCustom(Context context) {
        super(context);
    }

    public CameraViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
