/*
 * Runs DTMF detection in a native library that is loaded when the class initializes. Each call
 * keeps the detected key characters and their count, which the caller reads and can reset.
 */
package jp.rallerel.logic.common.dtmf;

public class DtmfDetector {
    private final int frameSize;
    private static final int NUMBER_OF_BUTTONS = 65;
    /**
     * Holds a preallocated 65-entry array only until the first dtmfDetecting call replaces it with
     * the native result.
     */
    private char[] pDialButtons = new char[NUMBER_OF_BUTTONS];
    private int indexForDialButtons = 0;

    static {
        System.loadLibrary("Dtmf");
    }

    public DtmfDetector(int frameSize) {
        this.frameSize = frameSize;
    }

    public void dtmfDetecting(short[] sAudioData) {
        char[] paDialButtons = dtmfDetect(frameSize, sAudioData);
        pDialButtons = paDialButtons;
        // A null result leaves pDialButtons null, so getDialButtonsArray can return null. The
        // count is set to zero so that readers loop over nothing.
        if (paDialButtons == null) {
            indexForDialButtons = 0;
        } else {
            indexForDialButtons = paDialButtons.length;
        }
    }

    public int getIndexDialButtons() {
        return indexForDialButtons;
    }

    public char[] getDialButtonsArray(){
        return pDialButtons;
    }

    /**
     * Clears only the count. The array keeps its characters until the next detection.
     */
    public void zerosIndexDialButtons(){
        indexForDialButtons = 0;
    }

    private native char[] dtmfDetect(int size, short[] buffer);
}
