package semaphore

/** Reference to the semaphore segment factory. */
internal object SegmentCreator {
  /**
   * Exposes createSegment as a function value for callers needing a segment factory.
   */
  val CREATE_SEGMENT: (id: Long, prev: SemaphoreSegment?) -> SemaphoreSegment = ::createSegment
}
