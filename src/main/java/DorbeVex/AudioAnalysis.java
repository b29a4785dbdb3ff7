package DorbeVex;

/**
 * Audio Analysis Result
 */
public class AudioAnalysis {

    /** Plug Out */
    public static final int PLUG_OUT = 999;

    /** Recorder Error */
    public static final int RECORDER_ERROR = 888;

}
