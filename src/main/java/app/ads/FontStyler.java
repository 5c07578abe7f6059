/*
 * Applies the font whose file name is in a string resource, loaded from the assets "fonts/"
 * folder, to every TextView under a root view.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import com.birdsounds.audiobunny.R;

public class FontStyler {
    public void applyFont(final View rootView, Context context) {
        TypefaceApplier.applyTypeface(context, rootView, "fonts/" + context.getString(R.string.main_screen_custom_text_font_name));
    }
}
