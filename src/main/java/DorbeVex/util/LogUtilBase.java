package DorbeVex.util;

import android.util.Log;

/**
 * ログ出力ラッパー用クラス
 */
public class LogUtilBase {
    /**
     * デバッグフラグ
     */
    static boolean debugFlg;

    /**
     * @param isDbgFlg デバッグフラグ(呼び出し元から渡す)
     */
    public LogUtilBase(boolean isDbgFlg) {
        // This writes a static flag, so the latest instance decides logging for every call to d.
        debugFlg = isDbgFlg;
    }

    /**
     *
     * @param tag ログに出力するタグ
     * @param msg ログに出力するメッセージ
     */
    public static void d(String tag, String msg) {
        // Until an instance is created, debugFlg is false and nothing is logged.
        if (debugFlg) {
            Log.d(tag, msg);
        }
    }
}
