/*
 * Pairs a saved bitmap with a stack of path and paint pairs, which together make one undo step.
 */
package com.miritor.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.Stack;

/**
 * Undo information
 */
public class Snapshot {
    Bitmap bitmap;

    public Stack<Pair<Path, Paint>> strokes = new Stack<Pair<Path, Paint>>();
}
