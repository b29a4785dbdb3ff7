/*
 * Validates text entered in settings fields. Each public check first classifies the value through
 * _checkRequired, then returns 0 when the value is acceptable or a ResourceMapping message id
 * naming the failure. A null or empty value is accepted without further checks when optional and
 * rejected with formatrequire when required.
 */
package DorbeVex.settings;

public final class AlbloInputCheck {

    /** 16bitの範囲 */
    public static final int BIT_16_MIN = 0;
    /**
     * Inclusive bounds of an unsigned 16-bit value, used as the port range.
     */
    public static final int BIT_16_MAX = 65535;

    private static final int CHECK_RESULT_NG = 1;
    private static final int CHECK_RESULT_OK = 2;
    /**
     * STOP means optional and empty: callers return 0 and skip the format test.
     */
    private static final int CHECK_RESULT_STOP = 3;

    public static int checkFormatAlphaNum(boolean required, String value) {
        int checkResult = _checkRequired(required,value);
        if(CHECK_RESULT_NG == checkResult) {
            return ResourceMapping.formatrequire;
        } else if(CHECK_RESULT_STOP == checkResult) {
            return 0;
        }

        // Only ASCII letters and digits pass: abc123 returns 0, while abc-123 or an accented
        // letter returns formatalphanum.
        if(value.matches("[a-zA-Z0-9]+")){
            return 0;
        } else {
            return ResourceMapping.formatalphanum;
        }
    }

    public static int checkFormatHalf(boolean required, String value) {
        int checkResult = _checkRequired(required,value);
        if(CHECK_RESULT_NG == checkResult) {
            return ResourceMapping.formatrequire;
        } else if(CHECK_RESULT_STOP == checkResult) {
            return 0;
        }

        // Accepts characters 0x21 through 0x7f, so a space (0x20) or any non-ASCII character
        // yields formathalf.
        if(value.matches("[\\x21-\\x7f]+")) {
            return 0;
        } else {
            return ResourceMapping.formathalf;
        }
    }

    public static int checkFormatPort(boolean required, String value) {
        int checkResult = _checkRequired(required,value);
        if(CHECK_RESULT_NG == checkResult) {
            return ResourceMapping.formatrequire;
        } else if(CHECK_RESULT_STOP == checkResult) {
            return 0;
        }

        try {
            // parseInt accepts a leading sign, so +80 passes while -1 and 65536 fail the range;
            // text with spaces such as " 80" throws and also yields formatport.
            int intValue = Integer.parseInt(value);
            if(AlbloInputCheck.BIT_16_MIN <= intValue
                && intValue <= AlbloInputCheck.BIT_16_MAX ) {
                return 0;
            }
            else {
                return ResourceMapping.formatport;
            }
        } catch (NumberFormatException ex) {
            return ResourceMapping.formatport;
        }

    }

    public static int checkFormatComma(boolean required, String value) {
        int checkResult = _checkRequired(required,value);
        if(CHECK_RESULT_NG == checkResult) {
            return ResourceMapping.formatrequire;
        } else if(CHECK_RESULT_STOP == checkResult) {
            return 0;
        }

        // Rejects a comma anywhere in the value, e.g. a,b.
        if(value.indexOf(',') > -1) {
            return ResourceMapping.formatcomma;
        }
        else {
            return 0;
        }
    }

    public static int checkRequiredOnly(boolean required, String value) {
        // Both OK and STOP lead to 0 here, so only a required empty value fails.
        int checkResult = _checkRequired(required,value);
        if(CHECK_RESULT_NG == checkResult) {
            return ResourceMapping.formatrequire;
        }
        else {
            return 0;
        }
    }

    private static int _checkRequired(boolean required, String value) {
        if(required) {
            if(null == value || value.isEmpty()) {
                return CHECK_RESULT_NG;
            }
            else {
                return CHECK_RESULT_OK;
            }
        }
        else {
            if(null == value || value.isEmpty()) {
                return CHECK_RESULT_STOP;
            }
            else {
                return CHECK_RESULT_OK;
            }
        }
    }
}
