package me.obratix.obratix.ui.discoverPlaylist;

import actionbar.NavHelper;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.binding.TabPagerBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import errors.ErrorReporter;

import fragment.ActivityContext;
import fragment.ListenerHolder;

import app.host.FragmentHost;

import me.obratix.obratix.R;

import app.auth.ui.AuthTabsBinder;

import app.dispatch3.FragmentMenuProvider;

import pager.TabPagerAdapter;

import titles.TabTitleConfigurator;

import viewutil.ViewBindings;

/**
 * Tabbed playlist screen whose pager variant is 1.
 */
public final class DiscoverPlaylistFragment extends ListenerHolder {
   public SearchView searchView;
   public TabPagerBinding binding;

   @Override public final View onCreateView(LayoutInflater inflater, ViewGroup group) {
      View view = inflater.inflate(R.layout.fragment_discover_playlist, group, false);
      // missingId always holds the ID being looked up, so the report names the first missing view;
      // for example, a missing pager reports playlistsViewPager.
      int missingId = R.id.mainAppBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout)ViewBindings.findChildViewById(view, R.id.mainAppBarLayout);
      if (appBarLayout != null) {
         missingId = R.id.playlistsTabLayout;
         TabLayout tabLayout = (TabLayout)ViewBindings.findChildViewById(view, R.id.playlistsTabLayout);
         if (tabLayout != null) {
            missingId = R.id.playlistsViewPager;
            ViewPager2 viewPager = (ViewPager2)ViewBindings.findChildViewById(view, R.id.playlistsViewPager);
            if (viewPager != null) {
               missingId = R.id.toolbar;
               Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(view, R.id.toolbar);
               if (toolbar != null) {
                  missingId = R.id.yearend_toolbar_title;
                  // The title view must exist even though the binding does not keep it.
                  TextView titleView = (TextView)ViewBindings.findChildViewById(view, R.id.yearend_toolbar_title);
                  if (titleView != null) {
                     // The cast requires the layout root to be a CoordinatorLayout.
                     CoordinatorLayout root = (CoordinatorLayout)view;
                     this.binding = new TabPagerBinding(root, tabLayout, viewPager, toolbar, 1);
                     return root;
                  }
               }
            }
         }
      }

      // After the report, null is returned, so no binding is set.
      ErrorReporter.report("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
      return null;
   }

   @Override public final void onDestroyView() {
      this.called = true;
      // Dropped so the binding does not outlive its views; binding is null until the next
      // onCreateView.
      this.binding = null;
   }

   @Override public final void onPause() {
      this.called = true;
      SearchView searchView = this.searchView;
      if (searchView != null) {
         // Collapses any open search view when the screen pauses.
         searchView.onActionViewCollapsed();
      }

   }

   /**
    * Requires the host activity to be a FragmentHost and onCreateView to have set the binding.
    */
   @Override public final void onViewCreated(Bundle savedInstanceState, View view) {
      ActivityContext activity = this.getActivityContext();
      ((FragmentHost)activity).setSupportActionBar(this.binding.toolbar);

      activity = this.getActivityContext();
      NavHelper navHelper = ((FragmentHost)activity).getNavHelper();
      if (navHelper != null) {
         navHelper.setHomeEnabled(true);
      }

      this.requireHost().addMenuProvider(new FragmentMenuProvider(11, this), this.getViewLifecycleOwner());
      BaseBundle arguments = this.arguments;
      int selectedTab;
      if (arguments != null) {
         // Missing arguments or a missing key both give tab 0.
         selectedTab = arguments.getInt("selected_tab_index", 0);
      } else {
         selectedTab = 0;
      }

      TabPagerAdapter adapter = new TabPagerAdapter(1, this);
      // The adapter is set before the initial page is chosen and before the tabs are bound.
      this.binding.pager.setAdapter(adapter);
      this.binding.pager.c(selectedTab, false);
      TabTitleConfigurator configurator = new TabTitleConfigurator(11);
      (new AuthTabsBinder(this.binding.tabs, this.binding.pager, configurator)).attach();
   }
}
