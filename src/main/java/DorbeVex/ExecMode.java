package DorbeVex;

/**
 * The analysis thread sets MODE_NONE whenever analysis ends.
 */
public enum ExecMode {
    /**
     * MODE_NONE
     * 何も処理をしていない状態のモード
     */
    MODE_NONE,
    /**
     * MODE_ANALYSIS
     * データの解析を行っているモード
     */
    MODE_ANALYSIS;
}
