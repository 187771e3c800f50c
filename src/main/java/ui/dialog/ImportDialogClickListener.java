/*
 * Dialog click handler whose kind picks the action. Kind 0 treats target as the import fragment
 * and navigates up from it; any other kind runs target as a Function0. The button index is
 * ignored, so every button does the same thing.
 */
package ui.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import androidx.navigation.fragment.NavHostFragment;

import me.obratix.obratix.ui.spotifyImport.SpotifyImportFragment;

public final class ImportDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public ImportDialogClickListener(Object spotifyImportFragment, int type) {
        this.kind = type;
        this.target = spotifyImportFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                NavHostFragment.findNavController((SpotifyImportFragment) this.target).navigateUp();
                return;
            default:
                Function0 action = (Function0) this.target;
                action.invoke();
                return;
        }
    }
}
