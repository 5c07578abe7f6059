/*
 * Wraps the inflated player screen in a binding whose view fields are each found once by id in the
 * constructor. DataBinderMapperImpl builds it for layout activity_play. The overrides below report
 * no pending work, no variables and no observed fields, so the data-binding runtime has nothing to
 * schedule or run.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.birdsounds.audiobunny.R;

/**
 * Binding of layout activity_play, as a data-binding build would generate it; the layout has no
 * variables, so there is nothing to execute.
 */
public class ActivityPlayBinding extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ImageView playPauseButton;
    @NonNull
    public final ImageView setAsButton;
    @NonNull
    public final ImageView timerButton;
    @NonNull
    public final TextView timerText;

    public ActivityPlayBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // The 0 is the count of observed local fields, which is why onFieldChange can always
        // return false.
        super(component, root, 0);
        // Toolbar searches the same root, so its three views are looked up across the whole
        // screen.
        toolbar = new Toolbar(root);
        playPauseButton = root.findViewById(R.id.iv_play_pause);
        setAsButton = root.findViewById(R.id.iv_set_as);
        timerButton = root.findViewById(R.id.iv_timer);
        timerText = root.findViewById(R.id.tv_timer);
        // Sets this binding as the root's tag, which is where DataBindingUtil looks for a view's
        // binding.
        setRootTag(root);
    }

    /** The views of the layout's toolbar. */
    public static class Toolbar {
        @NonNull
        public final TextView titleText;
        @NonNull
        public final ImageView backButton;
        @NonNull
        public final ImageView optionButton;

        Toolbar(View root) {
            titleText = root.findViewById(R.id.tv_title);
            backButton = root.findViewById(R.id.iv_back);
            optionButton = root.findViewById(R.id.iv_option);
        }
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Every variable id is refused, because the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
