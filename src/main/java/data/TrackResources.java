package data;

import com.birdsounds.audiobunny.R;

/**
 * Icon and background of each sound, in the order of the files in the assets audio folder.
 */
public abstract class TrackResources {
    public static final int[] ICON_IDS = {R.drawable.icon_robin, R.drawable.icon_sparrow, R.drawable.icon_owl};
    public static final int[] BACKGROUND_IDS = {R.drawable.bg_robin, R.drawable.bg_sparrow, R.drawable.bg_owl};
}
