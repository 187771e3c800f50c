/*
 * Picks one of two row forms for the whole adapter from the listener it was built with. A non-null
 * cardListener makes every row a card, and otherwise every row is a list row driven by listener.
 * Each public constructor leaves one of the two listeners null, so exactly one is set. Binding
 * casts every entry to Video. The favorite box and the menu's favorite flag both come from
 * isMarked, which checks the video against marked.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FeaturedVideoBinding
import com.bumptech.glide.Glide
import hk.VideoActionListener
import hk.VideoCallbackClickListener
import hk.VideoMenuClickListener
import listeners.OnVideoClickListener
import me.obratix.obratix.R
import me.obratix.obratix.models.Video

/**
 * The video rows of the app's lists, in two forms.
 * With an OnVideoClickListener (Discover): a horizontal row of video cards (cover, title, artist);
 * a tap goes to the listener.
 * With a VideoActionListener (video lists, the player's tabs): a tap on a row reports its position
 * (onVideoRemoved); the box marks a favorite (a video of marked, or its id); the options menu
 * offers the playlist, Spotify, YouTube and share actions. isUserPlaylist and isOwnPlaylist decide
 * whether "remove from playlist" and "remove from favorites" are offered.
 */
class VideoAdapter private constructor(
    private val videos: List<*>,
    private val marked: List<*>,
    private val cardListener: OnVideoClickListener?,
    private val listener: VideoActionListener?,
    private val isUserPlaylist: Boolean,
    private val isOwnPlaylist: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * In card form there is no marked list and no playlist flags, because cards show neither a
     * favorite box nor a menu.
     */
    constructor(videos: List<Video>, listener: OnVideoClickListener) :
        this(videos, emptyList<Any>(), listener, null, false, false)

    /**
     * JvmOverloads gives Java callers overloads without the trailing flags, which then default to
     * false.
     */
    @JvmOverloads
    constructor(
        videos: ArrayList<*>,
        marked: ArrayList<*>,
        listener: VideoActionListener,
        isUserPlaylist: Boolean = false,
        isOwnPlaylist: Boolean = false,
    ) : this(videos, marked, null, listener, isUserPlaylist, isOwnPlaylist)

    class Holder(val binding: FeaturedVideoBinding) : RecyclerView.ViewHolder(binding.root)

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById<ImageView>(R.id.video_thumbnail)
        val track: TextView = view.findViewById<TextView>(R.id.video_track)
        val artist: TextView = view.findViewById<TextView>(R.id.video_artist)
        val favorite: CheckBox = view.findViewById<CheckBox>(R.id.video_favorite)
        val options: View = view.findViewById<View>(R.id.video_options)
    }

    override fun getItemCount() = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (cardListener != null) Holder(FeaturedVideoBinding.inflate(LayoutInflater.from(parent.context), parent))
        else RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = videos[position] as Video
        if (holder is Holder) {
            holder.binding.title.text = video.track
            holder.binding.artist.text = video.artist
            Glide.with(holder.binding.image).load(video.thumbnail).into(holder.binding.image)
            // The non-null assertion holds because cardListener is only set by the card
            // constructor, which is also what selects this holder type.
            holder.itemView.setOnClickListener { cardListener!!.onVideoClick(video, holder.bindingAdapterPosition) }
            return
        }
        holder as RowHolder
        // Rows are created only when cardListener is null, and the public constructors pair that
        // case with a non-null listener.
        val listener = listener!!
        holder.track.text = video.track
        holder.artist.text = video.artist
        if (video.thumbnail.isNotEmpty()) Glide.with(holder.thumbnail).load(video.thumbnail).into(holder.thumbnail)
        holder.favorite.isChecked = isMarked(video)
        // A tap reports the opposite of the state shown at bind time.
        holder.favorite.setOnClickListener(VideoCallbackClickListener(listener, video, !holder.favorite.isChecked))
        holder.itemView.setOnClickListener { listener.onVideoRemoved(video, holder.bindingAdapterPosition) }
        holder.options.setOnClickListener(
            VideoMenuClickListener(isUserPlaylist && !isOwnPlaylist, isOwnPlaylist || isMarked(video), video, listener)
        )
    }

    /**
     * Three matches are accepted because marked may hold Video objects or bare ids: an equal
     * Video, an entry equal to the id, or a Video with the same id. With marked = ["abc"], a video
     * whose id is "abc" counts as marked.
     */
    private fun isMarked(video: Video) = marked.any { it == video || it == video.id || (it as? Video)?.id == video.id }
}
