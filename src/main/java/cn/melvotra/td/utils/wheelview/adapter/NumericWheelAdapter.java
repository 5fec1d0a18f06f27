/*
 * Maps wheel positions 0..max-min onto the values min..max and renders each one as text.
 * getItemText uses String.format when a format was given, plain digits otherwise, and then appends
 * the label.
 */
package cn.melvotra.td.utils.wheelview.adapter;

import android.content.Context;

/**
 * The numbers min..max as wheel items, each formatted with an optional format and label.
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The wheel's current item is the selection; the adapter keeps no index. */
	public void setSelectedIndex(int index) {
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		int value = minValue + index;
		// With min 1, format "%02d" and label "h", index 4 gives value 5 and the text "05h".
		return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
	}
}
