/*
 * Reacts to focus changes on a view, and the kind number given at construction decides what the
 * target object is. Kinds 0 to 3 each cast the target to a different screen fragment and send one
 * local broadcast. Gaining focus sends key 15 with screen size 3, and losing it sends 16 with 4.
 * Kind 4 refreshes a switch preference's icon. Any other kind stores the focus on a toggle,
 * refreshes its icon and unchecks it when focus is lost. The target's real type must match kind,
 * or the cast throws ClassCastException when focus changes.
 */
package app.search;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import textfield.SwitchPreference;
import textfield.ToggleState;
import me.obratix.obratix.ui.chartsByCountry.ChartsByCountryFragment;
import me.obratix.obratix.ui.discoverArtists.DiscoverArtistsFragment;
import me.obratix.obratix.ui.discoverPlaylist.DiscoverPlaylistFragment;
import me.obratix.obratix.ui.search.SearchFragment;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    /**
     * This field is typed Object because its real type depends on kind; each case below casts it
     * to the type that case needs.
     */
    public final Object target;
    public final int kind;

    public SearchFocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean isFocused) {
        switch (kind) {
            case 0: {
                SearchFragment fragment = (SearchFragment) target;
                // Both values come from the same flag, so key 15 always travels with size 3 and
                // key 16 with size 4, in every fragment case.
                int key = isFocused ? 15 : 16;
                int size = isFocused ? 3 : 4;
                // The action and extra names must match what the receiving side registered for;
                // LocalBroadcastManager delivers only within this app's process.
                Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                intent.putExtra("TO_SERVICE_BROADCAST_KEY", key);
                intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", size);
                LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                break;
            }
            case 1: {
                // The same key and size pairs as kind 0, written as if/else; the fragment type
                // only supplies the context for LocalBroadcastManager.
                ChartsByCountryFragment fragment = (ChartsByCountryFragment) target;
                if (!isFocused) {
                    Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                    intent.putExtra("TO_SERVICE_BROADCAST_KEY", 16);
                    intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 4);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                    intent.putExtra("TO_SERVICE_BROADCAST_KEY", 15);
                    intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 3);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                }
                break;
            }
            case 2: {
                // Same broadcast as kinds 0 and 1, using this fragment's context.
                DiscoverArtistsFragment fragment = (DiscoverArtistsFragment) target;
                if (!isFocused) {
                    Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                    intent.putExtra("TO_SERVICE_BROADCAST_KEY", 16);
                    intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 4);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                    intent.putExtra("TO_SERVICE_BROADCAST_KEY", 15);
                    intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 3);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                }
                break;
            }
            case 3: {
                // Same broadcast again, using this fragment's context.
                DiscoverPlaylistFragment fragment = (DiscoverPlaylistFragment) target;
                if (!isFocused) {
                    Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                    intent.putExtra("TO_SERVICE_BROADCAST_KEY", 16);
                    intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 4);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                    intent.putExtra("TO_SERVICE_BROADCAST_KEY", 15);
                    intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 3);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                }
                break;
            }
            case 4: {
                // The focus flag is not used here; the icon is worked out again from the
                // preference's own shouldShowIcon.
                SwitchPreference preference = (SwitchPreference) target;
                preference.updateIcon(preference.shouldShowIcon());
                break;
            }
            default: {
                ToggleState toggleState = (ToggleState) target;
                // The focus value is stored before the icon refresh, so the refresh runs with the
                // new focus already in place.
                toggleState.focused = isFocused;
                toggleState.refreshIconState();
                // Losing focus unchecks the toggle twice over: through setChecked, and by writing
                // the checked field directly afterwards.
                if (!isFocused) {
                    toggleState.setChecked(false);
                    toggleState.checked = false;
                }
                break;
            }
        }
    }
}
