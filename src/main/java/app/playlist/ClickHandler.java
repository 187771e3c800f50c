/*
 * One click listener serves two screens, chosen by the type code given at construction, and each
 * case casts the three Object fields differently. Type 0 starts a provider sign-in from the
 * sign-in picker if a network connection is active, and otherwise shows a short no-internet
 * snackbar. Any other type reads the playlist dialog's name and description and fills a default
 * description when it is blank. It then saves a new playlist under the user's followed playlists
 * in the Firebase database and closes the dialog.
 */
package app.playlist;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import idp.ProviderConfig;

import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;


import kotlin.text.StringsKt;

import bindings.UserRecentBinding;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Playlist;

import signin.SignInHandler;




import app.ui.AppUtils;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 means sign-in, and any other value means playlist creation.
     */
    public final int type;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public ClickHandler(int type, Object target, Object argument, Object extra) {
        this.type = type;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                AuthMethodPickerActivity activity = (AuthMethodPickerActivity) target;
                SignInHandler handler = (SignInHandler) argument;
                ProviderConfig idpButton = (ProviderConfig) extra;

                ConnectivityManager conn = (ConnectivityManager) activity.getApplicationContext().getSystemService("connectivity");
                // A null manager and a null active network both count as offline.
                if (conn != null && conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnectedOrConnecting()) {
                    handler.startSignIn(FirebaseAuth.getInstance(), activity, idpButton.providerId);
                    return;
                } else {
                    int messageRes = R.string.fui_no_internet;
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(messageRes), Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }
            default: {
                UserRecentBinding dialog = (UserRecentBinding) target;
                FirebaseUser user = (FirebaseUser) argument;
                AlertDialog alertDialog = (AlertDialog) extra;

                final String playlistName = StringsKt.trim((CharSequence) ((EditText) dialog.playlistNameInput).getText().toString()).toString();
                String playlistDes = StringsKt.trim((CharSequence) ((EditText) dialog.playlistDescriptionInput).getText().toString()).toString();
                if (StringsKt.isBlank(playlistDes)) {
                    // A null display name appears as the text "null" in this default.
                    playlistDes = "Playlist created by " + user.getDisplayName() + " : " + "Edit description from menu";
                }

                final String des = playlistDes;

                if (!StringsKt.isBlank(playlistName)) {
                    // The key comes from push(), and the negated current time gives newer
                    // playlists smaller values.
                    final Playlist playlist = new Playlist(
                            FirebaseDatabase.getInstance().getReference().push().getKey(),
                            playlistName,
                            des,
                            "",
                            "",
                            "user",
                            "",
                            -System.currentTimeMillis());
                    FirebaseDatabase.getInstance()
                            .getReference()
                            .child("user-music")
                            .child(user.getUid())
                            .child("followed-playlists")
                            .child(playlist.getId())
                            .setValue(playlist);
                    // The dialog closes only on this path. A blank name instead sets an error on
                    // the name field and leaves the dialog open.
                    alertDialog.dismiss();
                } else {
                    ((EditText) dialog.playlistNameInput).setError("Playlist name is empty");
                }
            }
        }
    }
}
