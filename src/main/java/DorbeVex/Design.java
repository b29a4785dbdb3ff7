/*
 * Supplies two fixed opaque colours as packed ARGB ints built by Color.rgb from the component
 * constants: a light red (255,187,187) and a pure red (255,0,0).
 */
package DorbeVex;

import android.graphics.Color;

public class Design {
    public static final int ALBLO_RED_RED = 255;
    public static final int ALBLO_RED_GREEN = 187;
    public static final int ALBLO_RED_BLUE = 187;

    public static final int NATURAL_RED_RED = 255;
    public static final int NATURAL_RED_GREEN = 0;
    public static final int NATURAL_RED_BLUE = 0;

    public static int AlbloRed() {
        return Color.rgb(ALBLO_RED_RED, ALBLO_RED_GREEN, ALBLO_RED_BLUE);
    }

    public static int NaturalRed() {
        return Color.rgb(NATURAL_RED_RED, NATURAL_RED_GREEN, NATURAL_RED_BLUE);
    }
}
