/*
 * Captures the generic type List of Artist at runtime so Gson can deserialize a JSON array into
 * Artist objects.
 */
package app.artists;

import java.util.List;

import com.google.gson.reflect.TypeToken;

import me.obratix.obratix.models.Artist;

public final class ArtistListTypeToken extends TypeToken<List<Artist>> {}
