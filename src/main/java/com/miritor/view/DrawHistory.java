package com.miritor.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.Stack;

/**
 * Keeps a history of Snapshots for undoing
 * A Snapshot is made up of a stack of pairs of paths and paints.
 */
public class DrawHistory {

    private final static String TAG = null;

    private Stack<Snapshot> snapshots;
    /**
     * At most 5 snapshots are kept; push drops the oldest once this many are held.
     */
    private final int capacity = 5;

    public DrawHistory(){
        snapshots = new Stack<Snapshot>();
        // The stack starts with one empty snapshot so addStroke always has a target.
        snapshots.add(new Snapshot());
    }

    public void clear(){
        // Leaves the same state as the constructor: one empty snapshot.
        snapshots.clear();
        Snapshot s = new Snapshot();
        snapshots.add(s);
    }

    /**
     * Save off the last drawHistory item.
     * @param bmap Bitmap to save undo
     */
    public void push(Bitmap bmap) {


        //Limit number of saved snapshots
        if (snapshots.size() >= capacity)
           snapshots.remove(0);

        Snapshot s = new Snapshot();
        s.bitmap = bmap;
        snapshots.add(s);

        System.gc();

    }
    //Save off extra paint that has been drawn but not saved to the bitmap.
    public void addStroke(Path p, Paint pa) {
        if(snapshots.empty())
            snapshots.add(new Snapshot());

        Paint paint = new Paint(pa);
        // Strokes go to the newest snapshot. The Paint is copied so later changes to the caller's
        // paint don't alter recorded strokes; the Path is stored as given.
        snapshots.peek().strokes.add(new Pair(p,paint));

    }
}
