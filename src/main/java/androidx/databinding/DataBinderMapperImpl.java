package androidx.databinding;

import android.view.View;

import com.birdsounds.audiobunny.R;

import databinding.ActivityPlayBinding;

/**
 * The mapper a data-binding build generates, which DataBindingUtil loads by this name: it maps
 * the app's one binding layout, activity_play, to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.activity_play ? new ActivityPlayBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // The layout carries no binding tag, so no tag maps to it.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
