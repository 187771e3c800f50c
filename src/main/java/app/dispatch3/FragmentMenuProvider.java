/*
 * Serves the option menus of many screens from one MenuProvider, with kind picking the fragment
 * class that the stored fragment is cast to, and both callbacks switching on it. onCreateMenu
 * inflates that screen's menu and, where the screen has a search box, stores the SearchView on the
 * fragment and attaches searchable info and listeners. onMenuItemSelected answers home, share,
 * feedback and settings items. The kind and the fragment must match, because a mismatch fails with
 * ClassCastException at the first cast. Any kind outside 0 to 12 is treated as the now-playing
 * playlist screen.
 */
package app.dispatch3;

import android.app.SearchManager;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.navigation.fragment.NavHostFragment;

import app.dispatch.DelegateHolder;
import app.search.SearchFocusListener;
import app.search.artist.QueryFocusListener;
import app.ui.AppUtils;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;

import me.obratix.obratix.R;
import me.obratix.obratix.ui.chartsByCountry.ChartsByCountryFragment;
import me.obratix.obratix.ui.chartsByYear.ChartsByYearFragment;
import me.obratix.obratix.ui.discoverArtists.DiscoverArtistsFragment;
import me.obratix.obratix.ui.discoverPlaylist.DiscoverPlaylistFragment;
import me.obratix.obratix.ui.floatingPlayer.playerOne.nowPlayingAndRelatedVideos.NowPlayingPlaylistFragment;
import me.obratix.obratix.ui.genre.GenrePlaylistFragment;
import me.obratix.obratix.ui.search.SearchFragment;
import me.obratix.obratix.ui.settings.FAQsFragment;
import me.obratix.obratix.ui.settings.PrivacyPolicyFragment;
import me.obratix.obratix.ui.settings.SettingsFragment;
import me.obratix.obratix.ui.spotifyImport.SpotifyImportFragment;
import me.obratix.obratix.ui.spotifySearch.SpotifySearchFragment;
import me.obratix.obratix.ui.tabMyMusic.MyMusicFragment;
import me.obratix.obratix.ui.youtubeSearch.YoutubeSearchFragment;

import me.obratix.obratix.ui.spotifySearch.SearchQueryListener;

public final class FragmentMenuProvider implements MenuProvider {
   /**
    * Selects the branch in both callbacks; values 0 to 12 each name a screen, and every other
    * value falls to the default branch.
    */
   public final int kind;
   /**
    * Cast per kind, so its class must be the one that kind expects; for example, kind 8 needs a
    * ChartsByCountryFragment.
    */
   public final Fragment fragment;

   /**
    * Stores the pair without checking it; a mismatch shows up only when a callback casts the
    * fragment.
    */
   public FragmentMenuProvider(int kind, Fragment fragment) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final boolean onMenuItemSelected(MenuItem item) {
      int kind = this.kind;
      // Stays false unless a branch acts, and a false return tells the menu host the item was not
      // consumed here.
      boolean handled = false;
      Fragment fragment = this.fragment;
      switch(kind) {
      case 0: {
         // The cast comes before the item id is read, so a kind 0 provider holding any other
         // fragment throws even for items it would ignore.
         GenrePlaylistFragment genreFragment = (GenrePlaylistFragment)fragment;
         // Throws NullPointerException on a null item before any id is compared.
         item.getClass();
         int itemId = item.getItemId();
         // Home is not handled the same way everywhere. Kinds 0, 6, 12 and the default branch call
         // go back through the activity. Kinds 1 to 5 and 8 to 11 navigate up.
         if(itemId == android.R.id.home) {
            genreFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
         } else if(itemId == R.id.action_main_share) {
            // Share and feedback hand off to AppUtils with the fragment's context; requireContext
            // throws IllegalStateException if the fragment is no longer attached.
            Object cache = AppUtils.cache;
            AppUtils.shareApp(genreFragment.requireContext());
         } else if(itemId == R.id.action_main_feedback) {
            Object cache = AppUtils.cache;
            AppUtils.openAppInMarket(genreFragment.requireContext());
         } else {
            // Any id other than home, share, feedback and settings returns false here and skips
            // the shared return true below.
            if(itemId != R.id.action_settings) {
               return handled;
            }

            // Opens settings through the global action, with no arguments and no navigation
            // options.
            NavHostFragment.findNavController(genreFragment).navigate(R.id.action_global_settingsFragment, null, null);
         }

         // Reached only after one of the four handled ids has run.
         return true;
      }
      // Kinds 1 to 5 handle nothing but home; every other item returns false with handled
      // unchanged.
      case 1:
         item.getClass();
         if(item.getItemId() == android.R.id.home) {
            NavHostFragment.findNavController((SearchFragment)fragment).navigateUp();
            handled = true;
         }

         return handled;
      case 2:
         item.getClass();
         if(item.getItemId() == android.R.id.home) {
            androidx.navigation.fragment.NavHostFragment.findNavController((FAQsFragment)fragment).navigateUp();
            handled = true;
         }

         return handled;
      case 3:
         item.getClass();
         if(item.getItemId() == android.R.id.home) {
            androidx.navigation.fragment.NavHostFragment.findNavController((PrivacyPolicyFragment)fragment).navigateUp();
            handled = true;
         }

         return handled;
      case 4:
         item.getClass();
         if(item.getItemId() == android.R.id.home) {
            androidx.navigation.fragment.NavHostFragment.findNavController((SettingsFragment)fragment).navigateUp();
            handled = true;
         }

         return handled;
      case 5:
         item.getClass();
         if(item.getItemId() == android.R.id.home) {
            NavHostFragment.findNavController((SpotifyImportFragment)fragment).navigateUp();
            handled = true;
         }

         return handled;
      case 6:
         item.getClass();
         // Going through the back dispatcher lets any enabled OnBackPressedCallback handle home
         // the same way it would handle the system back button.
         if(item.getItemId() == android.R.id.home) {
            ((SpotifySearchFragment)fragment).requireActivity().getOnBackPressedDispatcher().onBackPressed();
            handled = true;
         }

         return handled;
      // Kind 7 has no home branch, so home returns false and is left to other handlers; share,
      // feedback and settings work as in kind 0.
      case 7: {
         MyMusicFragment myMusicFragment = (MyMusicFragment)fragment;
         item.getClass();
         int itemId = item.getItemId();
         if(itemId == R.id.action_main_share) {
            Object cache = AppUtils.cache;
            AppUtils.shareApp(myMusicFragment.requireContext());
         } else if(itemId == R.id.action_main_feedback) {
            Object cache = AppUtils.cache;
            AppUtils.openAppInMarket(myMusicFragment.requireContext());
         } else {
            if(itemId != R.id.action_settings) {
               return handled;
            }

            NavHostFragment.findNavController(myMusicFragment).navigate(R.id.action_global_settingsFragment, null, null);
         }

         return true;
      }
      case 8: {
         ChartsByCountryFragment countryFragment = (ChartsByCountryFragment)fragment;
         item.getClass();
         int itemId = item.getItemId();
         if(itemId == android.R.id.home) {
            NavHostFragment.findNavController(countryFragment).navigateUp();
         } else if(itemId == R.id.action_main_share) {
            Object cache = AppUtils.cache;
            AppUtils.shareApp(countryFragment.requireContext());
         } else if(itemId == R.id.action_main_feedback) {
            Object cache = AppUtils.cache;
            AppUtils.openAppInMarket(countryFragment.requireContext());
         } else {
            if(itemId != R.id.action_settings) {
               return handled;
            }

            NavHostFragment.findNavController(countryFragment).navigate(R.id.action_global_settingsFragment, null, null);
         }

         return true;
      }
      // Kind 9 handles only home and settings; share and feedback return false.
      case 9: {
         ChartsByYearFragment yearFragment = (ChartsByYearFragment)fragment;
         item.getClass();
         int itemId = item.getItemId();
         if(itemId == android.R.id.home) {
            NavHostFragment.findNavController(yearFragment).navigateUp();
         } else {
            if(itemId != R.id.action_settings) {
               return handled;
            }

            NavHostFragment.findNavController(yearFragment).navigate(R.id.action_global_settingsFragment, null, null);
         }

         return true;
      }
      case 10: {
         DiscoverArtistsFragment artistsFragment = (DiscoverArtistsFragment)fragment;
         item.getClass();
         int itemId = item.getItemId();
         if(itemId == android.R.id.home) {
            NavHostFragment.findNavController(artistsFragment).navigateUp();
         } else if(itemId == R.id.action_main_share) {
            Object cache = AppUtils.cache;
            AppUtils.shareApp(artistsFragment.requireContext());
         } else if(itemId == R.id.action_main_feedback) {
            Object cache = AppUtils.cache;
            AppUtils.openAppInMarket(artistsFragment.requireContext());
         } else {
            if(itemId != R.id.action_settings) {
               return handled;
            }

            NavHostFragment.findNavController(artistsFragment).navigate(R.id.action_global_settingsFragment, null, null);
         }

         return true;
      }
      case 11: {
         DiscoverPlaylistFragment playlistFragment = (DiscoverPlaylistFragment)fragment;
         item.getClass();
         int itemId = item.getItemId();
         if(itemId == android.R.id.home) {
            NavHostFragment.findNavController(playlistFragment).navigateUp();
         } else if(itemId == R.id.action_settings) {
            NavHostFragment.findNavController(playlistFragment).navigate(R.id.action_global_settingsFragment, null, null);
         } else if(itemId == R.id.action_main_share) {
            Object cache = AppUtils.cache;
            AppUtils.shareApp(playlistFragment.requireContext());
         } else {
            if(itemId != R.id.action_main_feedback) {
               return handled;
            }

            Object cache = AppUtils.cache;
            AppUtils.openAppInMarket(playlistFragment.requireContext());
         }

         return true;
      }
      case 12:
         item.getClass();
         if(item.getItemId() == android.R.id.home) {
            ((YoutubeSearchFragment)fragment).requireActivity().getOnBackPressedDispatcher().onBackPressed();
            handled = true;
         }

         return handled;
      // Every kind not listed above lands here, so an unknown kind paired with anything but a
      // NowPlayingPlaylistFragment throws ClassCastException.
      default: {
         NowPlayingPlaylistFragment nowPlayingFragment = (NowPlayingPlaylistFragment)fragment;
         item.getClass();
         int itemId = item.getItemId();
         if(itemId == android.R.id.home) {
            nowPlayingFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
         } else if(itemId == R.id.action_settings) {
            NavHostFragment.findNavController(nowPlayingFragment).navigate(R.id.action_global_settingsFragment, null, null);
         } else if(itemId == R.id.action_main_share) {
            Object cache = AppUtils.cache;
            AppUtils.shareApp(nowPlayingFragment.requireContext());
         } else {
            if(itemId != R.id.action_main_feedback) {
               return handled;
            }

            Object cache = AppUtils.cache;
            AppUtils.openAppInMarket(nowPlayingFragment.requireContext());
         }

         return true;
      }
      }
   }

   @Override
   public final void onCreateMenu(Menu menu, MenuInflater inflater) {
      int kind = this.kind;
      Fragment fragment = this.fragment;
      // Both arguments are checked for null before the switch, so a null menu or inflater throws
      // even for kinds 2 to 5, which add nothing.
      menu.getClass();
      inflater.getClass();
      switch(kind) {
      case 0:
         // Kinds 0, 8, 10, 11 and the default clear the menu first so only this screen's items
         // remain; kinds 1, 6, 7 and 12 inflate on top of whatever the menu already holds.
         menu.clear();
         inflater.inflate(R.menu.genre_moods_option_menu, menu);
         return;
      case 1: {
         // Search screen setup: opens the search field at once, sends a local broadcast, restores
         // the last query and wires the listeners.
         SearchFragment searchFragment = (SearchFragment)fragment;
         ArrayList videos = searchFragment.videos;
         videos.size();
         inflater.inflate(R.menu.menu_search, menu);
         MenuItem searchItem = menu.findItem(R.id.action_search_frag);
         // Opens the collapsible search item as soon as the menu is built rather than waiting for
         // a tap.
         searchItem.expandActionView();
         // The broadcast reaches only receivers registered with LocalBroadcastManager in this
         // process for this action, and it carries the two int extras set below.
         Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
         intent.putExtra("TO_SERVICE_BROADCAST_KEY", 15);
         intent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 3);
         LocalBroadcastManager.getInstance(searchFragment.requireContext()).sendBroadcast(intent);
         View actionView = searchItem.getActionView();
         actionView.getClass();
         (searchFragment.searchView = (SearchView)actionView).setIconifiedByDefault(true);
         SearchView searchView = searchFragment.searchView;
         searchView.getClass();
         searchView.setIconified(false);
         searchView = searchFragment.searchView;
         if(searchView != null) {
            searchView.setQueryHint("Search Music");
         }

         // A non-empty lastQuery marks the search active and is written back without submitting,
         // so lastQuery "rock" shows "rock" in the field without running a search. The text is set
         // before the query listener below is attached, so restoring it does not reach that
         // listener.
         if(searchFragment.lastQuery.length() > 0) {
            String lastQuery = searchFragment.lastQuery;
            searchFragment.searchActive = true;
            searchView = searchFragment.searchView;
            if(searchView != null) {
               searchView.setQuery(lastQuery, false);
            }
         }

         searchView = searchFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextListener(new DelegateHolder(searchFragment, 10));
         }

         searchView = searchFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(searchFragment, 0));
         }

         // With no video results yet, recent searches are loaded; a restored query alone does not
         // prevent this.
         if(videos.isEmpty()) {
            searchFragment.loadRecentSearches();
         }

         return;
      }
      // Kinds 2 to 5 add no menu items; their only menu work is the home handling in
      // onMenuItemSelected.
      case 2:
      case 3:
      case 4:
      case 5:
         break;
      case 6: {
         // Kind 6: the search field is expanded by default, gets the activity's searchable
         // configuration, is prefilled with the fragment's query and reports text and focus
         // changes.
         inflater.inflate(R.menu.spotify_search_option_menu, menu);
         MenuItem searchItem = menu.findItem(R.id.action_spotify_search);
         SpotifySearchFragment spotifyFragment = (SpotifySearchFragment)fragment;
         View actionView = searchItem.getActionView();
         actionView.getClass();
         (spotifyFragment.searchView = (SearchView)actionView).setIconifiedByDefault(false);
         // "search" is the SearchManager service name; getClass throws NullPointerException if the
         // context returns no service.
         Object systemService = spotifyFragment.requireContext().getSystemService("search");
         systemService.getClass();
         SearchManager manager = (SearchManager)systemService;
         SearchView searchView = spotifyFragment.searchView;
         if(searchView != null) {
            // getSearchableInfo looks up the searchable configuration declared for the hosting
            // activity's component and returns null when none is declared.
            searchView.setSearchableInfo(manager.getSearchableInfo(spotifyFragment.requireActivity().getComponentName()));
         }

         searchView = spotifyFragment.searchView;
         if(searchView != null) {
            // The saved query is set before the text listener is attached, so prefilling it is not
            // reported to SearchQueryListener as a text change.
            searchView.setQuery(spotifyFragment.query, false);
         }

         searchView = spotifyFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextListener(new SearchQueryListener());
         }

         searchView = spotifyFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(new QueryFocusListener(spotifyFragment, 0));
         }
         break;
      }
      case 7: {
         // Kind 7 reuses the main option menu but hides its search item; a missing item is
         // tolerated by the null check.
         inflater.inflate(R.menu.menu_main_option, menu);
         MenuItem searchItem = menu.findItem(R.id.action_search);
         if(searchItem != null) {
            searchItem.setVisible(false);
         }

         return;
      }
      case 8: {
         // Kind 8 stores the main menu's search view on the fragment and sets searchable info and
         // a focus listener, but no query text listener.
         menu.clear();
         inflater.inflate(R.menu.menu_main_option, menu);
         MenuItem searchItem = menu.findItem(R.id.action_search);
         ChartsByCountryFragment countryFragment = (ChartsByCountryFragment)fragment;
         View actionView = searchItem.getActionView();
         actionView.getClass();
         countryFragment.searchView = (SearchView)actionView;
         Object systemService = countryFragment.requireContext().getSystemService("search");
         systemService.getClass();
         SearchManager manager = (SearchManager)systemService;
         SearchView searchView = countryFragment.searchView;
         if(searchView != null) {
            searchView.setSearchableInfo(manager.getSearchableInfo(countryFragment.requireActivity().getComponentName()));
         }

         searchView = countryFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(countryFragment, 1));
         }

         return;
      }
      case 10: {
         // Kind 10 has no break, so after its setup it falls into case 9 and returns there; its
         // SearchView stays local and is not stored on the fragment.
         menu.clear();
         inflater.inflate(R.menu.discover_artist_option_menu, menu);
         View actionView = menu.findItem(R.id.action_search_artist).getActionView();
         actionView.getClass();
         SearchView searchView = (SearchView)actionView;
         DiscoverArtistsFragment artistsFragment = (DiscoverArtistsFragment)fragment;
         Object systemService = artistsFragment.requireContext().getSystemService("search");
         systemService.getClass();
         searchView.setSearchableInfo(((SearchManager)systemService).getSearchableInfo(artistsFragment.requireActivity().getComponentName()));
         searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(artistsFragment, 2));
      }
      // Kind 9 adds no menu items of its own and only returns.
      case 9:
         return;
      case 11: {
         // Same setup as kind 8, passing 3 to SearchFocusListener.
         menu.clear();
         inflater.inflate(R.menu.menu_main_option, menu);
         MenuItem searchItem = menu.findItem(R.id.action_search);
         DiscoverPlaylistFragment playlistFragment = (DiscoverPlaylistFragment)fragment;
         View actionView = searchItem.getActionView();
         actionView.getClass();
         playlistFragment.searchView = (SearchView)actionView;
         Object systemService = playlistFragment.requireContext().getSystemService("search");
         systemService.getClass();
         SearchManager manager = (SearchManager)systemService;
         SearchView searchView = playlistFragment.searchView;
         if(searchView != null) {
            searchView.setSearchableInfo(manager.getSearchableInfo(playlistFragment.requireActivity().getComponentName()));
         }

         searchView = playlistFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(playlistFragment, 3));
         }

         return;
      }
      case 12: {
         // Mirrors kind 6 with its own menu and search item, passing 2 to QueryFocusListener.
         YoutubeSearchFragment youtubeFragment = (YoutubeSearchFragment)fragment;
         inflater.inflate(R.menu.search_option_menu, menu);
         View actionView = menu.findItem(R.id.action_youtube_search).getActionView();
         actionView.getClass();
         (youtubeFragment.searchView = (SearchView)actionView).setIconifiedByDefault(false);
         Object systemService = youtubeFragment.requireContext().getSystemService("search");
         systemService.getClass();
         SearchManager manager = (SearchManager)systemService;
         SearchView searchView = youtubeFragment.searchView;
         if(searchView != null) {
            searchView.setSearchableInfo(manager.getSearchableInfo(youtubeFragment.requireActivity().getComponentName()));
         }

         searchView = youtubeFragment.searchView;
         if(searchView != null) {
            searchView.setQuery(youtubeFragment.query, false);
         }

         searchView = youtubeFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextListener(new SearchQueryListener());
         }

         searchView = youtubeFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(new QueryFocusListener(youtubeFragment, 2));
         }

         return;
      }
      default: {
         // Every kind not matched above is set up like kind 8, except that QueryFocusListener is
         // given 3.
         menu.clear();
         inflater.inflate(R.menu.menu_main_option, menu);
         MenuItem searchItem = menu.findItem(R.id.action_search);
         NowPlayingPlaylistFragment nowPlayingFragment = (NowPlayingPlaylistFragment)fragment;
         View actionView = searchItem.getActionView();
         actionView.getClass();
         nowPlayingFragment.searchView = (SearchView)actionView;
         Object systemService = nowPlayingFragment.requireContext().getSystemService("search");
         systemService.getClass();
         SearchManager manager = (SearchManager)systemService;
         SearchView searchView = nowPlayingFragment.searchView;
         if(searchView != null) {
            searchView.setSearchableInfo(manager.getSearchableInfo(nowPlayingFragment.requireActivity().getComponentName()));
         }

         searchView = nowPlayingFragment.searchView;
         if(searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(new QueryFocusListener(nowPlayingFragment, 3));
         }

         return;
      }
      }

   }
}
