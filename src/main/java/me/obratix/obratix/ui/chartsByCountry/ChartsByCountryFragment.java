/*
 * Hosts a tabbed pager under its own toolbar. onCreateView inflates the layout, checks each
 * required child and stores them in a TabPagerBinding that lives until onDestroyView clears it.
 * onViewCreated installs the toolbar as the action bar, adds a menu provider and links pager,
 * adapter and tab titles, opening on the tab index from the arguments.
 */
package me.obratix.obratix.ui.chartsByCountry;

import androidx.appcompat.app.ActionBar;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.binding.TabPagerBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import me.obratix.obratix.R;

import app.dispatch3.FragmentMenuProvider;

import pager.TabPagerAdapter;

import titles.TabTitleConfigurator;

import androidx.viewbinding.ViewBindings;

public final class ChartsByCountryFragment extends Fragment {
   /**
    * Collapsed on pause; it stays null until something assigns it.
    */
   public SearchView searchView;
   /**
    * Valid only between onCreateView and onDestroyView, and null outside that window.
    */
   public TabPagerBinding binding;

   @Override public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_charts_by_country, group, false);
      // missingId advances before each lookup, so on failure it names the first child not found;
      // with app bar, tabs and pager present but no toolbar, the message names R.id.toolbar.
      int missingId = R.id.chartsByCountryAppBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout)ViewBindings.findChildViewById(view, R.id.chartsByCountryAppBarLayout);
      if (appBarLayout != null) {
         missingId = R.id.chartsByCountryTabLayout;
         TabLayout tabLayout = (TabLayout)ViewBindings.findChildViewById(view, R.id.chartsByCountryTabLayout);
         if (tabLayout != null) {
            missingId = R.id.chartsByCountryViewPager;
            ViewPager2 viewPager = (ViewPager2)ViewBindings.findChildViewById(view, R.id.chartsByCountryViewPager);
            if (viewPager != null) {
               missingId = R.id.toolbar;
               Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(view, R.id.toolbar);
               if (toolbar != null) {
                  missingId = R.id.yearend_toolbar_title;
                  // The title view is only checked for presence and is not kept in the binding.
                  TextView titleView = (TextView)ViewBindings.findChildViewById(view, R.id.yearend_toolbar_title);
                  if (titleView != null) {
                     CoordinatorLayout root = (CoordinatorLayout)view;
                     this.binding = new TabPagerBinding(root, tabLayout, viewPager, toolbar, 0);
                     return root;
                  }
               }
            }
         }
      }

      // No binding is set.
      throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
   }

   @Override public final void onDestroyView() {
      super.onDestroyView();
      // The fragment can outlive its view, so dropping the binding here releases the old view
      // tree.
      this.binding = null;
   }

   @Override public final void onPause() {
      super.onPause();
      SearchView searchView = this.searchView;
      if (searchView != null) {
         searchView.onActionViewCollapsed();
      }

   }

   /**
    * Requires the host activity to be an AppCompatActivity and onCreateView to have set the binding.
    */
   @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
      FragmentActivity activity = this.getActivity();
      ((AppCompatActivity)activity).setSupportActionBar(this.binding.toolbar);

      activity = this.getActivity();
      ActionBar navHelper = ((AppCompatActivity)activity).getSupportActionBar();
      if (navHelper != null) {
         navHelper.setDisplayHomeAsUpEnabled(true);
      }

      // Tying the provider to the view lifecycle removes it when the view is destroyed, so a
      // recreated view does not add a duplicate menu.
      this.requireActivity().addMenuProvider(new FragmentMenuProvider(8, this), this.getViewLifecycleOwner());
      BaseBundle arguments = this.getArguments();
      int selectedTab;
      if (arguments != null) {
         selectedTab = arguments.getInt("selected_tab_index", 0);
      } else {
         selectedTab = 0;
      }

      TabPagerAdapter adapter = new TabPagerAdapter(0, this);
      this.binding.pager.setAdapter(adapter);
      // false jumps straight to the tab with no smooth scroll; the adapter set just above gives
      // the index pages to land on.
      this.binding.pager.setCurrentItem(selectedTab, false);
      // TabLayoutMediator.attach needs the pager to already have its adapter; it then makes one
      // tab per page and lets the configurator set each title.
      TabTitleConfigurator configurator = new TabTitleConfigurator(18);
      (new TabLayoutMediator(this.binding.tabs, this.binding.pager, configurator)).attach();
   }
}
