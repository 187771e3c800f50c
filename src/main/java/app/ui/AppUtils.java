/*
 * Static helpers for the UI: opening the store page, sharing a link, picking the UI language,
 * sizing grids, checking connectivity and starting a one-time read of app-config/api-keys. The
 * language helpers share cachedLanguage and the SETTINGS_PREF_KEY preferences. applyLanguage
 * writes both, while getLanguageCode reads the field first and the preference second.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.LocaleList;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import config.ApiKeysListener;

import java.util.Locale;
import java.util.Random;

import me.obratix.obratix.R;


public final class AppUtils {

    /**
     * Set only by applyLanguage; while it is non-null, getLanguageCode returns it without reading
     * preferences.
     */
    public static String cachedLanguage;
    public static FirebaseDatabase database = FirebaseDatabase.getInstance();

    /** The app-config listener MainActivity adds, kept here so a recreated activity can remove it. */
    public static DatabaseReference configReference;
    public static ValueEventListener configListener;


    /** Read by callers before they call a helper; it holds nothing that they use. */
    public static Object cache;

    /**
     * When no installed app handles the market scheme, the same package id is opened as a web
     * store page instead; a failure of that fallback is not caught.
     */
    public static void openAppInMarket(Context context) {
        String str = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + str)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + str)));
        }
    }

    /**
     * Falls back from the stored preference to the language of the first system locale, then to
     * "en". These results are not cached, so each call reads them again.
     */
    public static String getLanguageCode(Context context) {
        if (cachedLanguage != null) return cachedLanguage;

        SharedPreferences shP = context.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE);
        String uiLang = shP.getString("LANGUAGE_CODE_KEY", null);
        if (uiLang == null) {
            LocaleList locals = Resources.getSystem().getConfiguration().getLocales();
            Locale currentLocal = locals.get(0);
            uiLang = currentLocal != null ? currentLocal.getLanguage() : "en";
            if (uiLang == null) {
                uiLang = "en";
            }
        }

        return uiLang;
    }

    /**
     * Returns a value from 0 to max inclusive, for example 0 to 3 for max 3, and a zero or
     * negative max gives 0. For Integer.MAX_VALUE, max + 1 wraps negative and nextInt throws
     * IllegalArgumentException.
     */
    public static int randomUpTo(int max) {
        if (max < 0 || max == 0) {
            return 0;
        }
        return new Random().nextInt(max + 1);
    }

    /**
     * Orientation 2 is landscape. A smallest width of 600dp or more gives 4 columns in portrait
     * and 6 in landscape, and narrower screens give 3 and 5.
     */
    public static int getGridSpanCount(Context context) {
        boolean isLandScape = context.getResources().getConfiguration().orientation == 2;
        int scrnBreakPoint = context.getResources().getConfiguration().smallestScreenWidthDp;

        return (scrnBreakPoint >= 600) ? (isLandScape ? 6 : 4) : (isLandScape ? 5 : 3);
    }

    /**
     * True only when an active network exists, its capabilities can be read and it uses Wi-Fi,
     * cellular, Ethernet or Bluetooth.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network capable = cm.getActiveNetwork();

        if (capable != null) {
            NetworkCapabilities Wh0sCapable = cm.getNetworkCapabilities(capable);

            if (Wh0sCapable != null) {
                boolean isnCapable = Wh0sCapable.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || Wh0sCapable.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || Wh0sCapable.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || Wh0sCapable.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
                return isnCapable;
            }
        }

        return false;
    }

    /**
     * Caches and persists the code, then returns a context built from the updated configuration;
     * resources show the new language only through that returned context. The preference is saved
     * asynchronously by apply.
     */
    public static Context applyLanguage(Context context, String langCode) {
        cachedLanguage = langCode;
        Locale locale = Locale.forLanguageTag(langCode);
        Configuration config = context.getResources().getConfiguration();
        Locale.setDefault(locale);
        config.setLocale(locale);
        SharedPreferences shP = context.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shP.edit();
        editor.putString("LANGUAGE_CODE_KEY", langCode);
        editor.apply();

        return context.createConfigurationContext(config);
    }

    /**
     * keepSynced(true) keeps this node mirrored in the local cache, and the result of the single
     * read goes to an ApiKeysListener built with the given context.
     */
    public static void fetchApiKeys(Context context) {
        String API_KEY_db = "app-config";
        final String API_KEY_name = "api-keys";

        DatabaseReference API_Ref = FirebaseDatabase.getInstance()
                .getReference()
                .child(API_KEY_db)
                .child(API_KEY_name);
        API_Ref.keepSynced(true);


        API_Ref.addListenerForSingleValueEvent(new ApiKeysListener(context));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String bodyText = "Check out this great music discovery app \n\n" + "ObraTix - Discover Great Music : ";
        bodyText += "https://play.google.com/store/apps/details?id=me.obratix.obratix";
        intent.putExtra(Intent.EXTRA_TEXT, bodyText);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
    }
}
