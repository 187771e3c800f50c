/*
 * Serves two dialogs picked by mode, with argument and host typed per mode. Mode 0 takes a
 * String[] of language codes and a SettingsFragment, applies the code at the chosen index and
 * recreates the activity. Any other mode takes an EditText and a UserPlaylistsFragment, extracts a
 * playlist ID from the typed text and starts an import behind a progress dialog.
 */
package hl;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import app.util.flow.ImportPlaylistBlock;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import me.obratix.obratix.R;
import me.obratix.obratix.ui.settings.SettingsFragment;

import app.userplaylists.UserPlaylistsFragment;

import app.ui.AppUtils;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
  public final int mode;
  public final Object argument;
  public final Fragment host;

  public SettingsDialogClickListener(Object obj, Fragment listenerHolder, int i) {
    this.mode = i;
    this.argument = obj;
    this.host = listenerHolder;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public void onClick(DialogInterface dialogInterface, int i) {
    switch (this.mode) {
      case 0:
        // i is the index of the checked item in the language dialog, whose options follow the
        // order of the code array.
        String str = ((String[]) this.argument)[i];
        Object logger2 = AppUtils.cache;
        Context requireContext = ((SettingsFragment) this.host).requireContext();
        AppUtils.applyLanguage(requireContext, str);
        dialogInterface.dismiss();
        ((SettingsFragment) this.host).requireActivity().recreate();
        return;
      default:
        final UserPlaylistsFragment userPlaylistsFragment = (UserPlaylistsFragment) this.host;
        String obj = ((EditText) this.argument).getText().toString().trim();
        // Blank input ends the click without any message.
        if (obj.length() > 0) {
          // Accept a playlist URL carrying "list=" or a bare playlist ID
          String substringBefore = obj.contains("list=") ? before(before(obj.substring(obj.indexOf("list=") + 5), "&"), "#") : (obj.contains("http") || obj.contains("www")) ? null : before(before(obj, "&"), "#");
          String obj2 = substringBefore != null ? substringBefore.trim() : null;
          if (obj2 != null) {
            Context requireContext2 = userPlaylistsFragment.requireContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext2, R.style.CustomAlertDialog);
            LinearLayout linearLayout = new LinearLayout(requireContext2);
            linearLayout.setOrientation(0);
            linearLayout.setPadding(50, 50, 50, 50);
            linearLayout.setGravity(16);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // Each setGravity call replaces the previous one, so only the last value applies.
            linearLayout.setGravity(8388627);
            linearLayout.setGravity(17);
            ProgressBar progressBar = new ProgressBar(requireContext2);
            progressBar.setIndeterminate(true);
            linearLayout.addView(progressBar);
            TextView textView = new TextView(requireContext2);
            textView.setText("Importing Playlist...");
            textView.setTextColor(-1);
            textView.setTextSize(16.0f);
            textView.setPadding(30, 0, 0, 0);
            linearLayout.addView(textView);
            builder.setView(linearLayout);
            // The user cannot dismiss the dialog, so its handle is passed to ImportPlaylistBlock
            // along with the ID and the fragment.
            builder.setCancelable(false);
            final AlertDialog create = builder.create();
            create.show();
            // The coroutine runs in the fragment's lifecycle scope, so it is cancelled when that
            // lifecycle is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(userPlaylistsFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImportPlaylistBlock(obj2, userPlaylistsFragment, create, null));
            return;
          }
          userPlaylistsFragment.showSnackbar("Invalid Playlist URL or ID");
          return;
        }
        return;
    }
  }

  /** The text before the first delim, or all of s when it has none. */
  private static String before(String s, String delim) {
    int index = s.indexOf(delim);
    return index < 0 ? s : s.substring(0, index);
  }
}
