/*
 * Handles taps on the settings screen and chooses its action by mode. Mode 0 starts sign-in; modes
 * 1, 4 and 5 ask for confirmation of sign-out, clearing search history and clearing app data; mode
 * 2 opens the donation page; mode 3 shows the donation QR code; modes 6 and 7 navigate to the
 * privacy policy and FAQ screens; any other mode opens the language picker. Confirmed actions run
 * in SettingsDialogActionListener, whose mode numbers differ from these, and the language choice
 * runs in SettingsDialogClickListener.
 */
package hl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.firebase.ui.auth.AuthUI;

import app.listeners.DismissClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import me.obratix.obratix.R;
import me.obratix.obratix.ui.settings.SettingsFragment;

import app.ui.AppUtils;

public final class SettingsClickListener implements View.OnClickListener {
  public final int mode;
  public final SettingsFragment fragment;

  public SettingsClickListener(SettingsFragment settingsFragment, int i) {
    this.mode = i;
    this.fragment = settingsFragment;
  }

  @Override // android.view.View.OnClickListener
  public void onClick(View view) {
    switch (this.mode) {
      case 0:
        // The result of the sign-in flow comes back through the fragment's launcher, not through
        // this method.
        this.fragment.getSignInLauncher().launch(AuthUI.getInstance().createSignInIntentBuilder().build());
        return;
      case 1:
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.requireContext(), R.style.CustomAlertDialog);
        // Yes triggers SettingsDialogActionListener mode 2, which signs out.
        builder.setTitle("Sign Out").setPositiveButton("Yes", new SettingsDialogActionListener(this.fragment, 2)).setNegativeButton("Cancel", new DismissClickListener(0));
        builder.show();
        return;
      case 2:
        this.fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://donate.example/support")));
        return;
      case 3:
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this.fragment.requireContext(), R.style.CustomAlertDialog);
        ImageView imageView = new ImageView(this.fragment.requireContext());
        imageView.setImageResource(R.drawable.bmc_qr);
        builder2.setView(imageView);
        builder2.setTitle("Buy Me a Coffee");
        builder2.setMessage("\nScan the QR code or go to the website to donate.\n");
        // Go to Website maps to mode 0 of SettingsDialogActionListener, which opens the same page
        // as case 2.
        builder2.setNegativeButton("Cancel", new DismissClickListener(2)).setPositiveButton("Go to Website", new SettingsDialogActionListener(this.fragment, 0));
        builder2.create().show();
        return;
      case 4:
        AlertDialog.Builder builder3 = new AlertDialog.Builder(this.fragment.requireContext(), R.style.CustomAlertDialog);
        builder3.setTitle("Search History");
        builder3.setMessage("\nAre you sure you want to clear search history?\n");
        // Clear maps to the default branch of SettingsDialogActionListener, reached here with mode
        // 3, which wipes search history.
        builder3.setNegativeButton("Cancel", new DismissClickListener(4)).setPositiveButton("Clear", new SettingsDialogActionListener(this.fragment, 3));
        builder3.create().show();
        return;
      case 5:
        AlertDialog.Builder builder4 = new AlertDialog.Builder(this.fragment.requireContext(), R.style.CustomAlertDialog);
        builder4.setTitle("App Data");
        builder4.setIcon(R.drawable.ic_warning_red_16dp);
        builder4.setMessage("\nAre you sure you want to clear app data?\n\nThis will remove all data including login information and app preferences\n\n");
        // Clear maps to mode 1, which clears the app's user data through ActivityManager.
        builder4.setNegativeButton("Cancel", new DismissClickListener(3)).setPositiveButton("Clear", new SettingsDialogActionListener(this.fragment, 1));
        Dialog dataDialog = builder4.create();
        dataDialog.show();
        return;
      case 6:
        NavHostFragment.findNavController(this.fragment).navigate(R.id.privacyPolicyFragment, null, null);
        return;
      case 7:
        NavHostFragment.findNavController(this.fragment).navigate(R.id.faqsFragment, null, null);
        return;
      default:
        Object logger2 = AppUtils.cache;
        Context context = this.fragment.requireContext();
        // The language array is looked up by name at run time, so a build without an
        // available_languages array offers only "en".
        int identifier = context.getResources().getIdentifier("available_languages", "array", context.getPackageName());
        String[] languageCodes;
        if (identifier != 0) {
          languageCodes = context.getResources().getStringArray(identifier);
        } else {
          languageCodes = new String[]{"en"};
        }
        // Label each language code with its English display name and its translated name
        ArrayList<String> arrayList = new ArrayList<>(languageCodes.length);
        for (int i = 0; i < languageCodes.length; i++) {
          String code = languageCodes[i];
          // A code with no lang_<code> string resource is labelled with the code itself.
          int labelId = this.fragment.getResources().getIdentifier("lang_".concat(code), "string", this.fragment.requireContext().getPackageName());
          String label;
          if (labelId != 0) {
            label = this.fragment.getString(labelId);
          } else {
            label = code;
          }
          String displayName;
          try {
            Locale locale = Locale.forLanguageTag(code);
            Locale english = Locale.ENGLISH;
            displayName = locale.getDisplayName(english);
            // Only the first character is title-cased, and an empty display name skips this step.
            if (displayName.length() > 0) {
              StringBuilder builder6 = new StringBuilder();
              char first = displayName.charAt(0);
              String head;
              if (Character.isLowerCase(first)) {
                head = String.valueOf(Character.toTitleCase(first));
              } else {
                head = String.valueOf(first);
              }
              displayName = builder6.append((Object) head).append(displayName.substring(1)).toString();
            }
          } catch (Exception e) {
            // If building the display name throws, the upper-cased code is used instead; for
            // example, "pt" becomes "PT".
            displayName = code.toUpperCase(Locale.ROOT);
          }
          // For example, "fr" with the label "Français" gives "French - Français", while "en" with
          // the label "English" gives just "English" because the comparison ignores case.
          if (!displayName.equalsIgnoreCase(label)) {
            displayName = displayName + " - " + label;
          }
          arrayList.add(displayName);
        }
        // The options keep the order of languageCodes, so the index the dialog reports is also an
        // index into languageCodes.
        String[] languageOptions = (String[]) arrayList.toArray(new String[0]);
        Object languageCache = AppUtils.cache;
        // A current code that is not in the list gives -1, which leaves no option checked.
        int indexOf = Arrays.asList(languageCodes).indexOf(AppUtils.getLanguageCode(this.fragment.requireContext()));
        AlertDialog.Builder builder5 = new AlertDialog.Builder(this.fragment.requireContext(), R.style.CustomAlertDialog);
        // The selection goes to SettingsDialogClickListener mode 0 together with the code array,
        // which applies the chosen language.
        builder5.setTitle(this.fragment.getString(R.string.settings_language_dialog_title)).setSingleChoiceItems((CharSequence[]) languageOptions, indexOf, new SettingsDialogClickListener(languageCodes, this.fragment, 0)).setNegativeButton("Cancel", new DismissClickListener(1));
        builder5.create().show();
        return;
    }
  }
}
