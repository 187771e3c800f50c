/*
 * Wires the positive button of a shown AlertDialog to a ClickHandler, binding the dialog's view as
 * a UserRecentBinding.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import app.playlist.ClickHandler;

import androidx.appcompat.app.AlertDialog;

import bindings.UserRecentBinding;

import com.google.firebase.auth.FirebaseUser;

public final class DialogButtonOnShowListener implements DialogInterface.OnShowListener {

    public final View view;
    public final AlertDialog binding;
    public final FirebaseUser owner;

    public DialogButtonOnShowListener(View view, AlertDialog binding, FirebaseUser owner) {
        this.view = view;
        this.binding = binding;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {

        UserRecentBinding binding = UserRecentBinding.bind(view);
        // Buttons exist only after show. Setting the listener on the button replaces the default
        // one, so a click no longer dismisses the dialog by itself.
        this.binding.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickHandler(1, binding, owner, this.binding));
    }
}
