/*
 * Maps stored mode text to a run mode. getMode needs an exact, case-sensitive match of "manual" or
 * "auto" and returns MANUAL for null or any other text.
 */
package DorbeVex.settings;

public enum RunMode {
    MANUAL("manual"),
    AUTO("auto");

    private final String _mode;

    RunMode(String mode) {
        this._mode = mode;
    }

    public static RunMode getMode(String mode) {
        for(RunMode m: values()) {
            if(m._mode.equals(mode)) {
                return m;
            }
        }
        return MANUAL;
    }
}
