/*
 * Shows the full screen player layout and, once its view exists, registers a back press handler
 * from SessionController.
 */
package me.obratix.obratix.ui.floatingPlayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.main.listeners.SessionController;

import me.obratix.obratix.R;

public final class FullScreenFragment extends Fragment {
   @Override public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      // With attachToRoot false, inflate returns the layout's own root, cast to ConstraintLayout;
      // a null result ends in a NullPointerException naming rootView.
      View view = inflater.inflate(R.layout.fragment_full_screen, group, false);
      if (view != null) {
         return (ConstraintLayout)view;
      }

      throw new NullPointerException("rootView");
   }

   @Override public final void onDestroyView() {
      super.onDestroyView();
   }

   @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
      // The back callback is tied to the view's lifecycle, not the fragment's.
      this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), new SessionController(this, 3));
   }
}
