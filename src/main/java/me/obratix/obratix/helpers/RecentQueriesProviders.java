/*
 * Recent-search suggestions provider registered under its own class-name authority, with mode 1
 * storing one query line per entry.
 */
package me.obratix.obratix.helpers;

import android.content.SearchRecentSuggestionsProvider;

public final class RecentQueriesProviders extends SearchRecentSuggestionsProvider {
  public RecentQueriesProviders() {
    this.setupSuggestions("me.obratix.obratix.helpers.RecentQueriesProviders", 1);
  }
}
