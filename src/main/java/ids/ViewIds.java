/*
 * Static int aliases of resource ids, grouped by the screen whose views they name. Each constant
 * simply copies an R.id value, and the private constructor keeps the class from being
 * instantiated.
 */
package ids;

import me.obratix.obratix.R;

/**
 * The view ids the standalone screens look their views up by.
 */
public final class ViewIds {
    private ViewIds() {}

    public static final int currentPlaylistViewPager = R.id.currentPlaylistViewPager;

    /**
     * The Spotify playlist import screen: the import bar, its progress bar and button, the
     * playlists list, the toolbar and the bottom navigation.
     */
    public static final int importLayout = R.id.importSpotifyPlaylistFABView;
    public static final int importProgressBar = R.id.importProgressBar;
    public static final int importButton = R.id.importSpotifyPlaylistFAB;
    public static final int playlistsRecyclerView = R.id.rvSpotifyPlaylist;
    public static final int currentPlaylistToolbar = R.id.currentPlaylistToolbar;
    public static final int bottomNavigation = R.id.bottomNavigation;

    /**
     * The Discover screen: toolbar, tabs, pager and banner. adView and discoverAdView both name
     * the same banner id.
     */
    public static final int discoverToolbar = R.id.discover_toolbar;
    public static final int discoverTabLayout = R.id.discover_tab_layout;
    public static final int discoverViewPager = R.id.discover_view_pager;
    public static final int adView = R.id.discover_ad_view;
    public static final int discoverAdView = R.id.discover_ad_view;
    /**
     * The artists list and its progress bar.
     */
    public static final int progressBar = R.id.artistsProgressBar;
    public static final int recyclerView = R.id.artistsRecyclerView;

    /**
     * The Spotify artist search: the progress bar, the results list, and the not-found animation,
     * image and text.
     */
    public static final int VIEW_SEARCH_PROGRESS = R.id.pb_spotify_artist_search;
    public static final int VIEW_ARTIST_SEARCH_RESULTS = R.id.rvSpotifyArtists;
    public static final int VIEW_EMPTY_CLOUD = R.id.spotify_artist_search_not_found_anim;
    public static final int VIEW_EMPTY_CLOUD_IMAGE = R.id.spotify_artist_search_not_found_iv;
    public static final int VIEW_EMPTY_TEXT = R.id.spotify_artist_search_not_found_tv;

    /**
     * The charts-by-country screen: pager, toolbar, tabs and banner.
     */
    public static final int viewPager = R.id.charts_country_view_pager;
    public static final int chartsToolbar = R.id.charts_country_toolbar;
    public static final int tabLayout = R.id.charts_country_tab_layout;
    public static final int chartsAdView = R.id.charts_country_ad_view;
    /**
     * The year-end charts screen: toolbar, list and app bar. The short names toolbar and listview
     * belong to this screen only.
     */
    public static final int toolbar = R.id.charts_year_toolbar;
    public static final int listview = R.id.charts_year_list;
    public static final int appbar = R.id.charts_year_app_bar;

    public static final int VIEW_LOGIN = R.id.settings_login;
    public static final int VIEW_LOGIN_OUT = R.id.settings_logout;
    public static final int VIEW_VERSION = R.id.settings_version;
    public static final int VIEW_PLAYER_OPTION = R.id.settings_player_option;
    public static final int VIEW_SEARCH_HISTORY = R.id.settings_search_history;
    public static final int VIEW_APP_DATA = R.id.settings_app_data;
    public static final int VIEW_PRIVACY_POLICY = R.id.settings_privacy_policy;
    public static final int VIEW_FAQ = R.id.settings_faq;

    /**
     * The news list and detail screens: each fragment container with its banner.
     */
    public static final int news_fragment_container = R.id.news_fragment_container;
    public static final int news_ad_view = R.id.news_ad_view;
    public static final int news_details_fragment_container = R.id.news_details_fragment_container;
    public static final int news_details_ad_view = R.id.news_details_ad_view;
}
