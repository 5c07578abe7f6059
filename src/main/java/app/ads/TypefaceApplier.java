/*
 * Walks a view tree depth-first and sets a typeface loaded from an asset file on each TextView it
 * reaches. ViewGroups are only descended, never styled themselves, and other views are left alone.
 */
package app.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class TypefaceApplier {
    private static final String TAG = "TypefaceApplier";

    // Recursively sets the asset font on every TextView below the given view.
    public static void applyTypeface(final Context context, final View view, final String fileName) {
        try {
            if (view instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0, ii = viewGroup.getChildCount(); i < ii; i++) {
                    applyTypeface(context, viewGroup.getChildAt(i), fileName);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), fileName));
            }
        } catch (final Exception e) {
            // Each recursive call has its own try, so a failure such as a missing asset is logged
            // in the call where it happened and the parent loop still visits the remaining
            // siblings.
            Log.e(TypefaceApplier.TAG, String.format("Error occured when trying to apply %s font for %s view", fileName, view));
            e.printStackTrace();
        }
    }
}
