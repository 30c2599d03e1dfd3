package com.miritor.scratchdraw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: fresh app state, external storage in a folder with "_" in its name, AsyncTasks
 * run at once, real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /** One fixed folder: FileProvider keeps the storage root it first finds. */
    static final File storage = new File(System.getProperty("java.io.tmpdir"), "scratch_draw_test");

    @Before
    public void resetApp() throws Exception {
        // Each test has a new application; Glide's singleton would keep the last one's.
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        AppState.currentImageName = "";
        AppState.currentTemplateName = "";
        AppState.currentFolderPath = "";
        AppState.sourceScreen = "";
        ArtFun.currentColor = Color.BLACK;
        deleteAll(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, android.content.Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        // A device draws the screen before a user can tap; Robolectric's layout pass does not.
        drawn(activity.getWindow().getDecorView());
        return activity;
    }

    /** The view drawn into a bitmap of its size. */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 1f, 1f, 0, 1f, 1f, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A horizontal stroke at height y from x0 to x1, in 10 px steps. */
    static void stroke(View view, float x0, float x1, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y);
        for (float x = x0 + 10; x <= x1; x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y);
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The colour of background picture index (each placeholder is one colour). */
    static int backgroundColour(int index) {
        return android.graphics.BitmapFactory.decodeResource(
                org.robolectric.RuntimeEnvironment.getApplication().getResources(), ArtFun.backgroundIds[index]).getPixel(0, 0);
    }

    static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    File savedFile(String folder, String name, int color) throws Exception {
        File dir = new File(storage, folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
