/*
 * Reports a list item's new checked state together with its position.
 */
package com.quarivel.interfaces;

public interface ItemCheckListener {
	void itemCheck(boolean isChecked, int position);
}
