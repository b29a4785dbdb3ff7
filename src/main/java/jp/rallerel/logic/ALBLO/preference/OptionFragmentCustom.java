/*
 * Option page, reused unchanged so the settings activity can create it.
 */
package jp.rallerel.logic.ALBLO.preference;

import DorbeVex.preference.OptionFragment;

public class OptionFragmentCustom extends OptionFragment {
}
