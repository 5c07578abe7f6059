/*
 * DialogFragment that displays a Dialog handed to newInstance and forwards cancel events to an
 * optional listener. The given dialog's own cancel and dismiss listeners are cleared so that the
 * fragment, which DialogFragment wires to those events, receives them. When the fragment has no
 * dialog, it stops acting as a dialog and returns an empty placeholder AlertDialog.
 */
package play.services.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class ManagedDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog fallbackDialog;

    public static ManagedDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        ManagedDialogFragment fragment = new ManagedDialogFragment();
        // Throws with this message when dialog is null.
        Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        fragment.dialog = checkedDialog;
        if (cancelListener != null) {
            fragment.cancelListener = cancelListener;
        }

        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener listener = this.cancelListener;
        if (listener != null) {
            // No listener means cancel is ignored beyond the default DialogFragment handling.
            listener.onCancel(dialogInterface);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog currentDialog = this.dialog;
        Dialog fallbackDialog = currentDialog;
        if (currentDialog == null) {
            // Without a given dialog the fragment turns off dialog showing, and the placeholder is
            // created once, needs a non-null activity, and is reused on later calls.
            this.setShowsDialog(false);
            if (this.fallbackDialog == null) {
                this.fallbackDialog = new AlertDialog.Builder(Preconditions.checkNotNull(this.getActivity())).create();
            }

            fallbackDialog = this.fallbackDialog;
        }

        return fallbackDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
