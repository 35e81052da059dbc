package com.quarivel.adapter;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
