package me.obratix.obratix.ui.floatingPlayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.main.listeners.SessionController;

import errors.ErrorReporter;

import fragment.ListenerHolder;

import me.obratix.obratix.R;

public final class FullScreenFragment extends ListenerHolder {
   /**
    * The root is cast to ConstraintLayout; a null view is reported and null is returned.
    */
   @Override public final View onCreateView(LayoutInflater inflater, ViewGroup group) {
      View view = inflater.inflate(R.layout.fragment_full_screen, group, false);
      if (view != null) {
         return (ConstraintLayout)view;
      }

      ErrorReporter.report("rootView");
      return null;
   }

   /**
    * No binding is held, so there is nothing to clear.
    */
   @Override public final void onDestroyView() {
      this.called = true;
   }

   @Override public final void onViewCreated(Bundle savedInstanceState, View view) {
      // The observer is tied to the view's lifecycle, not the fragment's.
      this.requireHost().getLiveState().observe(this.getViewLifecycleOwner(), new SessionController(this, 3));
   }
}
