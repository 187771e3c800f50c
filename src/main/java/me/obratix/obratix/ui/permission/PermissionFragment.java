package me.obratix.obratix.ui.permission;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.OverlayGrantedCallback;
import app.ui.OverlayPermissionChecker;
import app.ui.SharedLists;

import contracts.PermissionContract;

import java.util.ArrayList;

import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

import navigation.NavHelper;

import results.ResultHandler;

import v1.ListenerHolder;
import v1.ResultLauncher;

public final class PermissionFragment extends ListenerHolder implements OverlayGrantedCallback {
    public final ResultLauncher permissionLauncher;

    public int playPosition;
    public OverlayPermissionChecker permissionHelper;
    public String playlistName;

    public PermissionFragment() {
        this.playlistName = "";
        // Registered in the constructor so the launcher exists before onCreate first uses it.
        ResultLauncher launcher = (ResultLauncher) this.registerForResult(new PermissionContract(3), new ResultHandler(this, 21));
        this.permissionLauncher = launcher;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, playPosition stays 0 and playlistName stays "".
        Bundle bundle = this.arguments;
        if (bundle != null) {
            this.playPosition = bundle.getInt("play_position", 0);

            ArrayList<Video> videos;
            // The typed getParcelableArrayList overload only exists from API 33, so older devices
            // use the untyped call.
            if (Build.VERSION.SDK_INT >= 33) {
                videos = bundle.getParcelableArrayList("videos_key", Video.class);
            } else {
                videos = bundle.getParcelableArrayList("videos_key");
            }

            // A missing list is treated the same as an empty one.
            if (videos == null) {
                videos = new ArrayList<>();
            }

            if (videos.isEmpty()) {
                new ArrayList<>(SharedLists.items);
            }

            String name = bundle.getString("playlist_name");
            if (name == null) {
                name = "";
            }

            this.playlistName = name;
        }

        this.permissionHelper = new OverlayPermissionChecker(this.requireContext(), this);
        // Asked on every onCreate. onGranted runs when the checker reports the permission.
        this.permissionHelper.requestOverlayPermission(this.permissionLauncher);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // This fragment has no UI of its own.
        return null;
    }

    @Override
    public final void onGranted() {
        Intent intent = new Intent(requireContext(), PlayerOneService.class);
        // The extra keys match the argument keys read in onCreate.
        intent.putParcelableArrayListExtra("videos_key", new ArrayList<Video>());
        intent.putExtra("play_position", this.playPosition);
        intent.putExtra("playlist_name", this.playlistName);
        requireContext().startService(intent);
        // The fragment leaves the back stack once the service has been started.
        NavHelper.from(this).popBackStack();
    }


}
