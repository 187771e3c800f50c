package app.ui;

import android.content.DialogInterface;
import android.view.View;

import app.playlist.ClickHandler;

import databinding.UserRecentBinding;

import app.host.g_2;

import md.q_2;

/**
 * When the dialog is shown, binds its view and attaches a ClickHandler, with first argument 1, to
 * the dialog button.
 */
public final class DialogButtonOnShowListener implements DialogInterface.OnShowListener {

    public final View view;
    public final g_2 binding;
    public final q_2 owner;

    public DialogButtonOnShowListener(View view, g_2 binding, q_2 owner) {
        this.view = view;
        this.binding = binding;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {

        UserRecentBinding binding = UserRecentBinding.bind(view);
        this.binding.t.i_3.setOnClickListener(new ClickHandler(1, binding, owner, this.binding));
    }
}
