/*
 * Turns a stream of text chunks from a communication thread into measurement signals. Non-empty
 * trimmed chunks build up in a buffer, and an empty chunk that follows a non-empty one closes a
 * record. The record is matched whole against run-length patterns in a fixed order and mapped to a
 * Signal code. A result record is reduced by a per-run majority vote on its digits and stored as
 * the measured value. preValue, buff and connectFl persist between calls, so each result depends
 * on the chunks seen before it.
 */
package DorbeVex.tanita;

import DorbeVex.AbstractAnalysisThread;
import DorbeVex.Signal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ベルタ式解析スレッド
 * <p>
 * Bluetooth、USBスレッドから受け取った値の解析を行うスレッド
 */
public final class FC1000AnalysisThread extends AbstractAnalysisThread {

    /**
     * 接続後カウントダウン
     */
    private static final String COUNTDOWN = "A+";

    /**
     * 乗った後カウントダウン
     */
    private static final String WAIT = "B+";

    /**
     * 結果表示
     */
    private static final String RESULT = "(A+[0-9]+A+[0-9]+A+[0-9]+B+)";

    /**
     * 接続後、200msごとの送信開始
     */
    private static final String CHK_START = "C+";

    /**
     * 結果表示:過負荷
     */
    private static final String OVER = "(A+8+A+8+A+8+B+)";

    /**
     * エラー時の表示：飛び込み(許容範囲以下の場合)
     */
    private static final String ERR1 = "(A+9+A+9+A+9+B+)";

    /**
     * エラー時の表示：上昇(許容範囲以上だけど一定時間経っている場合)
     */
    private static final String ERR2 = "(C+(A+9+A+9+A+9+B+))";

    /**
     * 前回取得文字列
     */
    private String preValue;

    /**
     * 測定結果文字列格納バッファ
     */
    private StringBuffer buff;

    /**
     * 整形済みの測定値
     */
    private String msg;

    /**
     * 本体と接続済フラグ
     */
    private boolean connectFl;

    /**
     * コンストラクタ
     *
     * @param target 呼び出し元interfaceのオブジェクト
     * @param comThr 呼び出し元スレッドのオブジェクト
     */
    public FC1000AnalysisThread(final Object target, final Thread comThr) {
        super(target, comThr);

        // A new instance has an empty buffer and no previous chunk, so its first record closes
        // only after a non-empty chunk is followed by an empty one.
        buff = new StringBuffer();
        msg = "";
        preValue = "";

        connectFl = false;
    }

    /**
     * connectFl decides whether chkAnalysisValue puts the previous chunk in front of the buffered
     * text when a record closes.
     */
    @Override
    protected final void setConnectFl(final boolean fl) {
        connectFl = fl;
    }


    /**
     * 解析処理
     *
     * @param src 測定値
     * @return -1:判定なし、0:測定結果取得、1:カウントダウン中、2：Wait中、3：CHK_START、4：解析不正、5：エラー発生、6：測定結果過負荷、7：受信待機中
     */
    @Override
    protected final int chkAnalysisValue(final String src) {
        // E_SIGNAL is returned whenever no record closes, or when a result record cannot be read.
        int rtnRecordingFlg = Signal.E_SIGNAL;
        String recordTxt = null;

        // A null chunk clears preValue, so a following empty chunk cannot close a record; the
        // buffer is kept.
        if (null == src) {
            preValue = "";
            return rtnRecordingFlg;
        }
        String rtnVal = src.trim();

        // A record closes only on the change from a non-empty chunk to an empty one. Example:
        // chunks "AA", "A", "" close "AAA", or "AAAA" with connectFl set, because the previous
        // chunk "A" is put in front. Further empty chunks close nothing.
        if ((!preValue.isEmpty()) && (rtnVal.isEmpty())) {
            if (connectFl) {
                recordTxt = preValue + buff.toString();
            } else {
                recordTxt = buff.toString();
            }
            // '#' characters are removed before any pattern is tried, unless the record is made
            // of '#' alone: that is the waiting record.
            if ((null != recordTxt) && (recordTxt.contains("#")) && (!recordTxt.matches("#+"))) {
                recordTxt = recordTxt.replaceAll("#", "");
            }
            buff = new StringBuffer();
        } else {
            buff.append(rtnVal);
        }
        preValue = rtnVal;

        if (null == recordTxt) {
            return rtnRecordingFlg;
        }

        _debugLog("chkAnalysisValue:" + recordTxt);

        // Every pattern must match the whole record. ERR1 and OVER are tested before RESULT
        // because their runs of 9s and 8s would also fit RESULT.
        if (recordTxt.matches(COUNTDOWN)) {
            buff = new StringBuffer();
            rtnRecordingFlg = Signal.A_SIGNAL;
        } else if (recordTxt.matches(WAIT)) {
            buff = new StringBuffer();
            rtnRecordingFlg = Signal.B_SIGNAL;
        } else if (recordTxt.matches(CHK_START)) {
            buff = new StringBuffer();
            rtnRecordingFlg = Signal.C_SIGNAL;
        } else if (recordTxt.matches(ERR1)) {
            buff = new StringBuffer();
            rtnRecordingFlg = Signal.E1_SIGNAL;
            // ERR1 is reported as E1, except when nowRecording is R_RECORDING, where it becomes E2.
            if (nowRecording != R_RECORDING) {
                return rtnRecordingFlg;
            }
            rtnRecordingFlg = Signal.E2_SIGNAL;
        } else if (recordTxt.matches(ERR2)) {
            buff = new StringBuffer();
            rtnRecordingFlg = Signal.E2_SIGNAL;
        } else if (recordTxt.matches(OVER)) {
            buff = new StringBuffer();
            rtnRecordingFlg = Signal.O_SIGNAL;
            // The overload record skips the digit vote and stores the fixed text 888.
            setMeasuredValue("888");
        } else if (recordTxt.matches(RESULT)) {
            buff = new StringBuffer();
            // Each of the three digit runs is reduced to its most frequent digit. A run with a
            // tied top count makes the result empty, and the call then returns E_SIGNAL.
            String result = this._getRetValue(recordTxt, "A+([0-9]+)A+([0-9]+)A+([0-9]+)B+");
            if (result.equals("")) {
                return rtnRecordingFlg;
            } else {
                rtnRecordingFlg = Signal.R_SIGNAL;
                // The result always has three characters, one per run. Example: "AA111A223A5BB"
                // gives runs "111", "223" and "5", votes "125", and msg "1.25".
                msg = result.charAt(0) + "." + result.charAt(1) + result.charAt(2);
                setMeasuredValue(msg);
            }
        } else {
            // Records that match no pattern give F, or E1 or E2 depending on nowRecording, and
            // otherwise E.
            if (recordTxt.matches("#+")) {
                rtnRecordingFlg = Signal.F_SIGNAL;
            } else if (nowRecording == C_RECORDING) {
                rtnRecordingFlg = Signal.E1_SIGNAL;
            } else if (nowRecording == R_RECORDING) {
                rtnRecordingFlg = Signal.E2_SIGNAL;
            }
        }

        return rtnRecordingFlg;
    }

    /**
     * 正規表現を元に各項目を解析する
     *
     * @param src   解析データ
     * @param regex 正規表現
     * @return 解析結果
     */
    private String _getRetValue(String src, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(src);

        String rtnStr = "";
        // find locates the first match; the caller has already checked that the whole record
        // matches.
        boolean findFl = matcher.find();
        if (!findFl) {
            return rtnStr;
        }

        StringBuilder ret = new StringBuilder();
        String temp = "";

        // i is raised inside group(++i), so groups 1 to groupCount are read in order, and any
        // empty vote aborts with an empty string.
        for (int i = 0; i < matcher.groupCount(); ) {
            temp = _getValue(matcher.group(++i));
            if (temp.equals("")) {
                return "";
            } else {
                ret.append(temp);
            }
        }

        rtnStr = ret.toString();

        return rtnStr;
    }

    /**
     * 最も出現回数の多い文字を算出する。
     *
     * @param value 対象文字列
     * @return 最多出現文字(最多が同数の場合は空文字)
     */
    private String _getValue(String value) {
        String rtnStr = "";
        Map<String, Integer> rtnMap = new HashMap<String, Integer>();
        int max = 0;
        boolean fl = false;

        int index = 0;
        String character = null;
        while (index < value.length()) {
            character = value.substring(index, index + 1);
            if (rtnMap.containsKey(character)) {
                rtnMap.put(character, rtnMap.get(character) + 1);
            } else {
                rtnMap.put(character, 1);
            }

            index++;
        }
        // The flag ends true only when the highest count was reached by exactly one character.
        // Example: "1113" gives counts 3 and 1 and returns "1"; "1122" gives 2 and 2 and returns
        // "".
        for (Iterator<String> i = rtnMap.keySet().iterator(); i.hasNext(); ) {
            character = i.next();

            if (max < rtnMap.get(character)) {
                rtnStr = character;
                max = rtnMap.get(character);
                fl = true;
            } else if (max == rtnMap.get(character)) {
                fl = false;
            }
        }
        if (!fl) {
            rtnStr = "";
        }
        return rtnStr;
    }

}
