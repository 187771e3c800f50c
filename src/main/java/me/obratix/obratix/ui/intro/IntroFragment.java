package me.obratix.obratix.ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.binding.ButtonLayoutBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.ui.AppUtils;

import errors.ErrorReporter;

import app.dispatch4.TaggedHandler;

import app.host.FragmentHost;

import app.dispatch3.ClickListener;

import logging.Logger;

import me.obratix.obratix.R;

import navigation.NavHelper;

import text.StringUtils;

import v1.ActivityContext;
import v1.ListenerHolder;

import views.ViewLookup;

public final class IntroFragment extends ListenerHolder {
    public ButtonLayoutBinding binding;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Each required child is looked up in turn. id always holds the view being checked, so the
        // failure message names the first one missing.
        View rootView = layoutInflater.inflate(R.layout.fragment_intro, viewGroup, false);
        int id = R.id.animationView;
        if ((LottieAnimationView) ViewLookup.findChildViewById(rootView, R.id.animationView) != null) {
            id = R.id.intro_get_started_btn;
            Button button = (Button) ViewLookup.findChildViewById(rootView, R.id.intro_get_started_btn);
            if (button != null) {
                id = R.id.linearLayout2;
                if ((LinearLayout) ViewLookup.findChildViewById(rootView, R.id.linearLayout2) != null) {
                    id = R.id.tab_layout_intro;
                    if ((TabLayout) ViewLookup.findChildViewById(rootView, R.id.tab_layout_intro) != null) {
                        id = R.id.textView;
                        if ((TextView) ViewLookup.findChildViewById(rootView, R.id.textView) != null) {
                            id = R.id.vp_intro;
                            if ((ViewPager2) ViewLookup.findChildViewById(rootView, R.id.vp_intro) != null) {
                                // This cast requires the layout root to be a ConstraintLayout.
                                ConstraintLayout layout = (ConstraintLayout) rootView;
                                // Only the root and the button are kept. The other views are just
                                // checked to exist.
                                this.binding = new ButtonLayoutBinding(layout, button, 1);
                                return layout;
                            }
                        }
                    }
                }
            }
        }
        ErrorReporter.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        // Reached only if ErrorReporter.fail returns.
        return null;
    }

    @Override
    public final void onDestroyView() {
        this.superCalled = true;
        // binding is null from here until the next onCreateView, so it must not be used outside
        // the view's lifetime.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(Bundle savedInstanceState, View view) {
        ActivityContext activity = this.getHostActivity();
        NavHelper navHelper = ((FragmentHost) activity).getNavHelper();
        if (navHelper != null) {
            navHelper.hide();
        }
        Logger logger = AppUtils.cache;
        AppUtils.fetchApiKeys(requireContext());

        // Worked through, "2.38" becomes "2-38" and then "v2-38", so the config read is
        // app-config/v2-38. The "-debug" removal only has an effect on versions carrying that
        // suffix.
        String version = "2.38";
        String dashedVersion = StringUtils.replace(version, ".", "-");
        String releaseVersion = StringUtils.replace(dashedVersion, "-debug", "");
        version = "v".concat(releaseVersion);
        DatabaseReference configReference = FirebaseDatabase.getInstance().getReference().child("app-config").child(version);
        // Sync is requested before the listener is attached.
        configReference.keepSynced(true);
        configReference.addValueEventListener(new TaggedHandler(this, 5));

        binding.button.setOnClickListener(new ClickListener(this, 1));
    }
}
