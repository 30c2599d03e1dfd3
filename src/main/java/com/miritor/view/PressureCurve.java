package com.miritor.view;

import android.content.Context;

/**
 * Maps a raw touch pressure (DrawPathZoom passes pressure plus contact size) to 0..1.
 */
public class PressureCurve {

    public PressureCurve(Context context) {
    }

    public float adjustPressure(float pressure) {
        return Math.max(0f, Math.min(1f, pressure));
    }
}
