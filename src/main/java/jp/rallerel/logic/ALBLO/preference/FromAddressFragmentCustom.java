/*
 * Sender address page, reused unchanged so the settings activity can create it.
 */
package jp.rallerel.logic.ALBLO.preference;

import DorbeVex.preference.FromAddressFragment;

public class FromAddressFragmentCustom extends FromAddressFragment{
}
