package ly.img.android.pesdk.backend.model.state

/**
 * The state of the loaded video.
 */
class VideoState {
  /**
   * The duration of the video in nanoseconds, set by the caller that loads the video; -1 while unknown
   */
  var durationInNanoseconds: Long = -1L
}
