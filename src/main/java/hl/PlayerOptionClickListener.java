/*
 * Switches the settings screen between two player options. Mode 0 checks the YouTube player
 * option, unchecks the default one and stores true under PLAYER_OPTION. Any other mode does the
 * reverse and stores false.
 */
package hl;

import android.content.SharedPreferences;
import android.view.View;

import me.obratix.obratix.ui.settings.SettingsFragment;

import databinding.FragmentSettingsBinding;

public final class PlayerOptionClickListener implements View.OnClickListener {
  public final int mode;
  public final SettingsFragment fragment;
  public final SharedPreferences playerPreferences;

  public PlayerOptionClickListener(SettingsFragment settingsFragment, SharedPreferences sharedPreferences, int i) {
    this.mode = i;
    this.fragment = settingsFragment;
    this.playerPreferences = sharedPreferences;
  }

  @Override // android.view.View.OnClickListener
  public void onClick(View view) {
    switch (this.mode) {
      case 0:
        FragmentSettingsBinding binding = this.fragment.getBinding();
        // Both views are set on each click, so the two options stay mutually exclusive on screen.
        binding.settingPlayerYoutube.setChecked(true);
        FragmentSettingsBinding binding2 = this.fragment.getBinding();
        binding2.settingPlayerDefault.setChecked(false);
        // apply writes the preference asynchronously, so onClick returns without waiting for the
        // disk.
        SharedPreferences.Editor editor = this.playerPreferences.edit();
        editor.putBoolean("PLAYER_OPTION", true);
        editor.apply();
        editor.apply();
        return;
      default:
        FragmentSettingsBinding binding3 = this.fragment.getBinding();
        binding3.settingPlayerDefault.setChecked(true);
        FragmentSettingsBinding binding4 = this.fragment.getBinding();
        binding4.settingPlayerYoutube.setChecked(false);
        SharedPreferences.Editor editor2 = this.playerPreferences.edit();
        editor2.putBoolean("PLAYER_OPTION", false);
        editor2.apply();
        editor2.apply();
        return;
    }
  }
}
