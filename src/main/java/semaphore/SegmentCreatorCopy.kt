package semaphore

/** Reference to the semaphore segment factory. */
internal object SegmentCreatorCopy {
  /**
   * Wraps the same createSegment as SegmentCreator, so both build identical segments.
   */
  val CREATE_SEGMENT: (id: Long, prev: SemaphoreSegment?) -> SemaphoreSegment = ::createSegment
}
