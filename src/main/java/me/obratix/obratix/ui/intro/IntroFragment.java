/*
 * Shows the first-run intro screen, reads a remote app config and waits for the get-started
 * button. onCreateView inflates the layout and checks that each required child is present before
 * it wraps the root and the button in a binding, which onViewCreated uses and onDestroyView drops.
 * onViewCreated hides the action bar, fetches API keys and subscribes to the versioned config node
 * in Firebase. It also wires the button to clear the first-run flag and navigate to the discover
 * screen.
 */
package me.obratix.obratix.ui.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.binding.ButtonLayoutBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.ui.AppUtils;

import java.util.Objects;

import me.obratix.obratix.R;
import me.obratix.obratix.models.AppConfig;

public final class IntroFragment extends Fragment {
    public ButtonLayoutBinding binding;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_intro, viewGroup, false);
        // id always names the view being checked at that moment, so the exception at the end
        // reports the first required view that is missing.
        int id = R.id.animationView;
        if ((LottieAnimationView) rootView.findViewById(R.id.animationView) != null) {
            id = R.id.intro_get_started_btn;
            Button button = (Button) rootView.findViewById(R.id.intro_get_started_btn);
            if (button != null) {
                id = R.id.linearLayout2;
                if ((LinearLayout) rootView.findViewById(R.id.linearLayout2) != null) {
                    id = R.id.tab_layout_intro;
                    if ((TabLayout) rootView.findViewById(R.id.tab_layout_intro) != null) {
                        id = R.id.textView;
                        if ((TextView) rootView.findViewById(R.id.textView) != null) {
                            id = R.id.vp_intro;
                            if ((ViewPager2) rootView.findViewById(R.id.vp_intro) != null) {
                                ConstraintLayout layout = (ConstraintLayout) rootView;
                                // Only the root and the button are kept; the other views are
                                // checked for presence but not stored.
                                this.binding = new ButtonLayoutBinding(layout, button, 1);
                                return layout;
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) this.requireActivity();
        ActionBar navHelper = activity.getSupportActionBar();
        if (navHelper != null) {
            navHelper.hide();
        }
        AppUtils.fetchApiKeys(requireContext());

        String version = "2.38";
        String dashedVersion = version.replace(".", "-");
        String releaseVersion = dashedVersion.replace("-debug", "");
        // Builds the config key from the version: 2.38 becomes 2-38, the -debug removal leaves it
        // unchanged, and the prefix gives v2-38, so the node read is app-config/v2-38.
        version = "v".concat(releaseVersion);
        DatabaseReference configReference = FirebaseDatabase.getInstance().getReference().child("app-config").child(version);
        // keepSynced keeps a local copy of this node up to date. The listener fires on the first
        // read and again on every later change.
        configReference.keepSynced(true);
        configReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // requireNonNull turns a snapshot that exists but deserializes to null into a
                    // NullPointerException.
                    AppConfig config = Objects.requireNonNull(snapshot.getValue(AppConfig.class));
                    // Only a true value is written, so a later false from the config never clears
                    // a flag that is already stored.
                    if (config.getForceYTPlayer()) {
                        try {
                            SharedPreferences.Editor editor = requireContext().getSharedPreferences("SETTINGS_PREF_KEY", 0).edit();
                            editor.putBoolean("FORCE_YT_PLAYER", config.getForceYTPlayer());
                            editor.apply();
                        } catch (Exception e) {
                            // requireContext throws if the fragment is no longer attached when the
                            // data arrives, and this catch drops that exception.
                            e.toString();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        binding.button.setOnClickListener(v -> {
            SharedPreferences pref = requireContext().getSharedPreferences("FIRST_TIME_PEF_KEY", Context.MODE_PRIVATE);
            // apply() writes asynchronously, so the flag may not be on disk yet when navigation
            // starts.
            pref.edit().putBoolean("FIRST_TIME_KEY", false).apply();
            NavHostFragment.findNavController(this).navigate(R.id.action_introFragment_to_navigation_discover, null, null);
        });
    }
}
