package app.recentlyplayed

import com.google.gson.reflect.TypeToken
import me.obratix.obratix.models.Video

/** The type of the cached list of recently played videos, for Gson. */
class ListTypeToken : TypeToken<MutableList<Video?>>()
