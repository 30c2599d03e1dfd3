package com.quabetix.model;

/**
 * One row of the glow screen's brush list.
 */
public class BrushItem {
	private final String label;
	private final int iconResId;

	public BrushItem(String label, int iconResId) {
		this.label = label;
		this.iconResId = iconResId;
	}

	public String getLabel() {
		return label;
	}

	public int getIconResId() {
		return iconResId;
	}
}
