/*
 * Shows a screen with a message and an update button, with the action bar hidden. onCreateView
 * checks that the text view and the button exist, names the first missing one in its exception,
 * and keeps the root and the button in a binding. onViewCreated attaches a ContextClickListener to
 * the button, and onDestroyView drops the binding.
 */
package me.obratix.obratix.ui.main;

import app.main.listeners.ContextClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ui.binding.ButtonLayoutBinding;

import me.obratix.obratix.R;

public final class ForceUpdateFragment extends Fragment {
    public ButtonLayoutBinding binding;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_force_update, container, false);
        int id = R.id.force_update_tv;

        if (((TextView) root_view.findViewById(R.id.force_update_tv)) != null) {
            id = R.id.update_app_btn;
            Button button = (Button) root_view.findViewById(R.id.update_app_btn);
            if (button != null) {
                ConstraintLayout root_view1 = (ConstraintLayout) root_view;
                // The text view is only checked; the binding holds just the root and the button.
                binding = new ButtonLayoutBinding(root_view1, button, 0);
                return root_view1;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root_view.getResources().getResourceName(id)));
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding releases the destroyed view hierarchy; the binding is valid only
        // between onCreateView and onDestroyView.
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar navHelper = activity.getSupportActionBar();
        if(navHelper != null){
            navHelper.hide();
        }


        ButtonLayoutBinding binding1 = binding;

        binding1.button.setOnClickListener(new ContextClickListener());

    }
}
