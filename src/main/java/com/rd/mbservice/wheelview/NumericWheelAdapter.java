/*
 * Computes each item on demand from minValue plus the index; nothing is stored per item.
 */
package com.rd.mbservice.wheelview;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, each shown with the given
 * String.format pattern (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null, which WheelView.onDraw skips.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		// Leaves room for the minus sign: -5 to 12 gives 3.
		if (minValue < 0) {
			len++;
		}
		// With a pattern, the last item's text counts too: 0 to 9 with "%02d" gives 2, not 1.
		return format != null ? Math.max(len, getItem(getItemsCount() - 1).length()) : len;
	}
}
