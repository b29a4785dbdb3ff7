/*
 * Sends an empty Message to ImgHandler on every Timer tick, which moves the redraw from the Timer
 * thread to the handler's thread; with a null handler each tick does nothing.
 */
package DorbeVex;

import android.os.Message;

import java.util.TimerTask;

/** アニメーション用TimerTask */
public class ImgTimerTask extends TimerTask {
    private final ImgHandler _imgHandler;

    /**
     * コンストラクタ
     * @param imgHandler ImgHandler
     */
    public ImgTimerTask(ImgHandler imgHandler) {
        _imgHandler = imgHandler;
    }

    /*
     * (非 Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {
        if (_imgHandler != null) {
            _imgHandler.sendMessage(new Message());
        }
    }
}
