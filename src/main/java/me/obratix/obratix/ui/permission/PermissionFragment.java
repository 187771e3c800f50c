/*
 * Acts as a step with no view that asks for the overlay permission and then hands a playlist to
 * PlayerOneService. onCreate reads the video list, start position and playlist name from the
 * arguments. It then asks OverlayPermissionChecker to request the permission through the launcher
 * made in the constructor. onGranted starts the service with those values and pops this fragment
 * off the back stack.
 */
package me.obratix.obratix.ui.permission;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.OverlayGrantedCallback;
import app.ui.OverlayPermissionChecker;
import app.ui.SharedLists;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;

import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

public final class PermissionFragment extends Fragment implements OverlayGrantedCallback {
    public final ActivityResultLauncher<Intent> permissionLauncher;

    /**
     * Without arguments the defaults stand: position 0, an empty video list and an empty playlist
     * name.
     */
    public int playPosition;
    public OverlayPermissionChecker permissionHelper;
    public String playlistName;
    public ArrayList<Video> videos = new ArrayList<>();

    public PermissionFragment() {
        this.playlistName = "";
        // Registered in the constructor so the launcher exists before onCreate first uses it.
        // Back from the overlay settings page, the service starts only if the permission was given.
        ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (Settings.canDrawOverlays(requireContext())) onGranted();
        });
        this.permissionLauncher = launcher;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.playPosition = bundle.getInt("play_position", 0);

            ArrayList<Video> videos;
            // From API 33 the typed overload is used; older releases have only the untyped one.
            if (Build.VERSION.SDK_INT >= 33) {
                videos = bundle.getParcelableArrayList("videos_key", Video.class);
            } else {
                videos = bundle.getParcelableArrayList("videos_key");
            }

            if (videos == null) {
                videos = new ArrayList<>();
            }

            // An empty list falls back to the shared list.
            if (videos.isEmpty()) {
                // The shared list is copied, so later additions to or removals from
                // SharedLists.items do not change what is passed to the service.
                videos = new ArrayList<>(SharedLists.items);
            }
            this.videos = videos;

            String name = bundle.getString("playlist_name");
            if (name == null) {
                name = "";
            }

            this.playlistName = name;
        }

        this.permissionHelper = new OverlayPermissionChecker(this.requireContext(), this);
        this.permissionHelper.requestOverlayPermission(this.permissionLauncher);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created; the fragment exists only to run the permission flow and handle its
        // result.
        return null;
    }

    @Override
    public final void onGranted() {
        Intent intent = new Intent(requireContext(), PlayerOneService.class);
        intent.putParcelableArrayListExtra("videos_key", this.videos);
        intent.putExtra("play_position", this.playPosition);
        intent.putExtra("playlist_name", this.playlistName);
        requireContext().startService(intent);
        // Popping the back stack removes this fragment, which has no view, once the service has
        // been asked to start.
        NavHostFragment.findNavController(this).popBackStack();
    }


}
