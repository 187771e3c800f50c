package navigation

internal data class NavigationEventHistory(
    val currentIndex: Int,
    val mergedHistory: List<NavigationEvent>
) {
    init {
        // An empty history must use -1; otherwise the index has to point into the history.
        require(
            if (mergedHistory.isEmpty()) currentIndex == -1 else currentIndex in mergedHistory.indices
        ) {
            "Invalid 'NavigationEventHistory' state: " +
                " 'currentIndex' must be within the bounds of 'mergedHistory' (or -1 if empty)." +
                " Received: currentIndex = '$currentIndex', bounds = '${0..mergedHistory.size - 1}'."
        }
    }
    /**
     * The no-argument constructor builds the empty history, the only state in which the init check
     * accepts currentIndex -1.
     */
    constructor() : this(-1, listOf())
}
