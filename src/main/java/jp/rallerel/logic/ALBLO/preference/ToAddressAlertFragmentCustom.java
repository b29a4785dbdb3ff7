/*
 * Alert recipient page, reused unchanged so the settings activity can create it.
 */
package jp.rallerel.logic.ALBLO.preference;

import DorbeVex.preference.ToAddressAlertFragment;

public class ToAddressAlertFragmentCustom extends ToAddressAlertFragment{
}
