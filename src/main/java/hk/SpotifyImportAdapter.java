/*
 * Shows Spotify playlists as selectable rows, each with a name, a song count, a cover image and a
 * check-box icon. The adapter keeps the two lists it is given by reference, so changes made to the
 * shared selectedPlaylists list appear the next time a row is bound. Row taps go to a
 * SpotifyRowClickListener that carries the fragment, the playlist and its position.
 */
package hk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import errors.ErrorReporter;

import h8.SpotifyRowClickListener;

import java.util.ArrayList;
import java.util.List;

import me.obratix.obratix.R;
import me.obratix.obratix.network.spotify.SpotifyImage;
import me.obratix.obratix.network.spotify.SpotifyPlaylist;
import playlists.PlaylistSelectionListener;

import app.ui.binding.FeaturedVideoBinding;

import app.ui.ImageLoader;

public final class SpotifyImportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public final PlaylistSelectionListener fragment;
   public final List playlists;
   /**
    * Selection is tested with contains, so it depends on how SpotifyPlaylist defines equality.
    */
   public final List selectedPlaylists;

   public SpotifyImportAdapter(List spotifyPlaylists, List selectedPlaylists, PlaylistSelectionListener spotifyImportFragment) {
      super();
      this.playlists = spotifyPlaylists;
      this.selectedPlaylists = selectedPlaylists;
      this.fragment = spotifyImportFragment;
   }

   @Override
   public int getItemCount() {
      return this.playlists.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      SpotifyPlaylist playlist = (SpotifyPlaylist) this.playlists.get(position);
      boolean selected = this.selectedPlaylists.contains(playlist);
      // The cast succeeds because onCreateViewHolder builds only FeaturedVideoViewHolder
      // instances.
      FeaturedVideoBinding binding = ((FeaturedVideoViewHolder) holder).binding;
      TextView titleView = binding.title;
      titleView.setText(playlist.getName());
      // The icon is set in both branches because holders are recycled; a row reused from a
      // selected playlist would otherwise keep the checked icon.
      if (selected) {
         TextView checkedView = binding.title;
         checkedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_black_24dp, 0);
      } else {
         TextView uncheckedView = binding.title;
         uncheckedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_outline_blank_black_24dp, 0);
      }

      TextView songCountView = binding.artist;
      // The total track count is shown as a label; for example, a total of 42 gives "42 songs".
      songCountView.setText(playlist.getTracks().getTotal() + " songs");
      Object roundOptions = ImageLoader.roundOptions;
      // Only the first image is loaded; with no images the view is cleared, so a recycled row does
      // not show another playlist's cover.
      if (!playlist.getImages().isEmpty()) {
         ImageLoader.loadImage(binding.image, ((SpotifyImage) playlist.getImages().get(0)).getUrl(), false);
      } else {
         binding.image.setImageDrawable(null);
      }
      ConstraintLayout rootLayout = binding.rootLayout;
      rootLayout.setOnClickListener(new SpotifyRowClickListener(fragment, playlist, position, 2));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import_spotify_playlist, parent, false);
      // viewId holds the ID looked up last, so when a lookup fails the message names the view that
      // is missing.
      int viewId = R.id.ivSpotifyImport;
      ImageView imageView = (ImageView) inflate.findViewById(viewId);
      if (imageView != null) {
         viewId = R.id.spotifyNumSongs;
         TextView numSongsView = (TextView) inflate.findViewById(viewId);
         if (numSongsView != null) {
            viewId = R.id.spotifyPlaylistName;
            TextView nameView = (TextView) inflate.findViewById(viewId);
            if (nameView != null) {
               FeaturedVideoBinding binding = new FeaturedVideoBinding((ConstraintLayout)inflate, imageView, numSongsView, nameView);
               return new FeaturedVideoViewHolder(binding);
            }
         }
      }

      String message = "Missing required view with ID: ";
      message = message.concat(inflate.getResources().getResourceName(viewId));
      ErrorReporter.report(message);
      return null;
   }
}
