package me.obratix.obratix.ui.main;

import app.main.listeners.ContextClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.binding.ButtonLayoutBinding;

import errors.ErrorReporter;

import app.host.FragmentHost;

import me.obratix.obratix.R;

import navigation.NavHelper;

import v1.ActivityContext;
import v1.ListenerHolder;

import views.ViewLookup;

public final class ForceUpdateFragment extends ListenerHolder {
    public ButtonLayoutBinding binding;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Both required children are checked. id names whichever one is missing in the error.
        View root_view = inflater.inflate(R.layout.fragment_force_update, container, false);
        int id = R.id.force_update_tv;

        if (((TextView) ViewLookup.findChildViewById(root_view, R.id.force_update_tv)) != null) {
            id = R.id.update_app_btn;
            Button button = (Button) ViewLookup.findChildViewById(root_view, R.id.update_app_btn);
            if (button != null) {
                // This cast requires the layout root to be a ConstraintLayout.
                ConstraintLayout root_view1 = (ConstraintLayout) root_view;
                binding = new ButtonLayoutBinding(root_view1, button, 0);
                return root_view1;
            }
        }
        ErrorReporter.fail("Missing required view with ID: ".concat(root_view.getResources().getResourceName(id)));
        // Reached only if ErrorReporter.fail returns.
        return null;
    }


    @Override
    public final void onDestroyView() {
        superCalled = true;
        // Cleared so the view is not held after it is destroyed. onViewCreated depends on it being
        // set.
        binding = null;
    }

    @Override
    public final void onViewCreated(Bundle savedInstanceState, View view) {
        ActivityContext activity = getHostActivity();
        NavHelper navHelper = ((FragmentHost) activity).getNavHelper();
        if(navHelper != null){
            navHelper.hide();
        }


        ButtonLayoutBinding binding1 = binding;

        binding1.button.setOnClickListener(new ContextClickListener());

    }
}
