/*
 * Holds one palette entry, an ARGB color int and whether it is the selected swatch; Serializable,
 * so it can go through Java serialization.
 */
package com.miritor.colorpicker;

import java.io.Serializable;

public class ColorItem implements Serializable {

    private int color;
    private boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
