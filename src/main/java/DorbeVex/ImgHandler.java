/*
 * Redraws a MeasurementView on the thread of the Looper this Handler is bound to, each time any
 * message arrives; message contents are ignored, and exceptions from draw are printed, not
 * rethrown.
 */
package DorbeVex;

import DorbeVex.view.MeasurementView;

import android.os.Handler;
import android.os.Message;

/** 描画更新用Handler */
public class ImgHandler extends Handler {
    /** MeasurementView*/
    private final MeasurementView _measurementView;

    /**
     * コンストラクタ
     * @param measureView MeasurementView
     */
    public ImgHandler(MeasurementView measureView) {
        _measurementView = measureView;
    }

    /*
     * (非 Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            if (_measurementView != null) {
                _measurementView.draw();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
