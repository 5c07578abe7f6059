/*
 * Saves a layer with alpha, passing ALL_SAVE_FLAG on SDK 21 and below and using the flagless
 * overload above 21; returns the save count to hand to restoreToCount.
 */
package canvas.compat;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {
    @SuppressWarnings("deprecation")
    public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return Build.VERSION.SDK_INT > 21 ? canvas.saveLayerAlpha(left, top, right, bottom, alpha) : canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }
}
