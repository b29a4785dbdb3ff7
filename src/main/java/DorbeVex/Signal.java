package DorbeVex;

/**
 * Audio Signal Result
 */
public class Signal {
	/** 測定状態はＲ */
	public static final int R_SIGNAL = 0;
	/** 測定状態はＡ */
	public static final int A_SIGNAL = 1;
	/** 測定状態はＢ */
	public static final int B_SIGNAL = 2;
	/** 測定状態はＣ */
	public static final int C_SIGNAL = 3;
	/** E1 */
	public static final int E1_SIGNAL = 4;
	/** E2 */
	public static final int E2_SIGNAL = 5;
	/** NO SIGNAL */
	public static final int NO_SIGNAL = 9;
	/** Timeout */
	public static final int TIMEOUT = 10;
	/** 測定状態はＥ */
	public static final int E_SIGNAL = -1;
	/** 測定状態はＯ */
	public static final int O_SIGNAL = 6;
	/** 測定状態はＦ */
	public static final int F_SIGNAL = 7;
	/** BAD SIGNAL */
	public static final int BAD_SIGNAL = 11;

}
