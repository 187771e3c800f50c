package search

/** A screen that lists search results and suggestions: their adapters hand taps back to it. */
interface SearchActionListener
