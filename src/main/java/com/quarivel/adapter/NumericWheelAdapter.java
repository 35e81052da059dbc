/*
 * Maps wheel index i to the text of minValue + i, giving maxValue - minValue + 1 items; for the
 * range 3..5, index 1 yields "4" and index 3 yields null.
 */
package com.quarivel.adapter;

/**
 * The whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		return String.valueOf(minValue + index);
	}
}
