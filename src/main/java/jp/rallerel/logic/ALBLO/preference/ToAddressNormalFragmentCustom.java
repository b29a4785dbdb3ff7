/*
 * Normal recipient page, reused unchanged so the settings activity can create it.
 */
package jp.rallerel.logic.ALBLO.preference;

import DorbeVex.preference.ToAddressNormalFragment;

public class ToAddressNormalFragmentCustom extends ToAddressNormalFragment{
}
