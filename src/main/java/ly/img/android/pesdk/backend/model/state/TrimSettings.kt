package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import java.util.concurrent.TimeUnit

import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.convert

/**
 * This [StateModelInterface] stores the trim information of the current VideoState.
 */
open class TrimSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  /**
   * Forces the user to trim the video
   *
   * * **ALWAYS** - UI says the user has to trim the video
   * * **SILENT** - UI says nothing, but export does the trim iff needed
   * * **IF_NEEDED** - UI of launch says the video has to be trimmed if needed.
   */
  var forceTrimMode: ForceTrim by ValueImp(ForceTrim.SILENT, ForceTrim::class.java,
      RevertStrategy.NONE, true, emptyArray(), Feature.TRIM)

  /**
   * Set to *true* if the audio track should be muted
   */
  var isMuted: Boolean by ValueImp(false, Boolean::class.javaObjectType,
      RevertStrategy.NONE, true, arrayOf(Event.MUTE_STATE))

  /**
   * Allow that the end index can be changed to shift the trim length respecting the trim limitation.
   *
   * * If *true* the video player will change the endTimeInNanoseconds if the user changes the startTimeInNanoseconds
   * * If *false* the video player will change the startTimeInNanoseconds if the user changes the endTimeInNanoseconds
   */
  private var allowEndFrameShifting: Boolean
    get() = allowEndFrameShiftingValue
    set(value) {
      // Both times are read before the mode switches and written back after it, so each is clamped
      // again under the new shifting rule.
      val startTime = startTimeInNanoseconds
      val endTime = endTimeInNanoseconds
      allowEndFrameShiftingValue = value
      startTimeInNanoseconds = startTime
      endTimeInNanoseconds = endTime
    }

  private var allowEndFrameShiftingValue: Boolean by ValueImp(false, Boolean::class.javaObjectType,
      RevertStrategy.NONE, true, arrayOf(Event.MUTE_STATE))

  private var startTimeInNanosecondsValue: Long by ValueImp(0L, Long::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, arrayOf(Event.START_TIME), Feature.TRIM)

  /**
   * Get the start time in nanoseconds
   */
  var startTimeInNanoseconds: Long
    get() {
      // The start is kept between end minus the maximum length and end minus the minimal length,
      // never below 0. For example, with end 10 s, max 3 s and min 0.5 s, the start lies in 7 s to
      // 9.5 s.
      val endValue = endTimeInNanoseconds
      return startTimeInNanosecondsValue.clamp(
          endValue - maximumVideoLengthInNanoseconds butMin 0,
          endValue - minimalVideoLengthInNanoseconds butMin 0)
    }
    set(value) {
      var newValue = value
      // With end shifting allowed, the start is stored unclamped, because the end moves to follow
      // it instead.
      if (!allowEndFrameShiftingValue) {
        val endValue = endTimeInNanoseconds

        newValue = value.clamp(
            endValue - maximumVideoLengthInNanoseconds butMin 0,
            endValue - minimalVideoLengthInNanoseconds butMin 0)
      }
      startTimeInNanosecondsValue = newValue
    }

  private var endTimeInNanosecondsValue: Long by ValueImp(-1L, Long::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, arrayOf(Event.END_TIME), Feature.TRIM)

  /**
   * Get the end time in nanoseconds
   */
  var endTimeInNanoseconds: Long
    get() {
      // A duration of 1 or less counts as unknown, so the end then has no upper bound from the
      // video.
      val videoDuration = videoDurationInNanoseconds.takeIf { it > 1 } ?: Long.MAX_VALUE

      val startValue = startTimeInNanosecondsValue
      var endValue = endTimeInNanosecondsValue

      // A non-positive stored end means the end of the video.
      if (endValue <= 0) {
        endValue = videoDurationInNanoseconds
        // The concrete end is written back only when a maximum length is set; otherwise the stored
        // value stays non-positive.
        if (maximumVideoLengthInNanosecondsValue != UNSPECIFIED_LENGTH)
          endTimeInNanoseconds = endValue
      }

      // The end is kept between start plus min and start plus max, but never past the video. For
      // example, with start 2 s, min 0.5 s, max 3 s and a 4 s video, the end lies in 2.5 s to 4 s.
      return endValue.clamp(
          (startValue + minimalVideoLengthInNanoseconds) butMax videoDuration,
          (startValue + maximumVideoLengthInNanoseconds) butMax videoDuration
      )
    }

    set(value) {
      // A non-positive end is stored as it is, meaning the end of the video. It is written only
      // when it differs, so no needless END_TIME event fires.
      if (value <= 0) {
        if (endTimeInNanosecondsValue != value)
          endTimeInNanosecondsValue = value

      } else if (allowEndFrameShiftingValue) {
        // The start is first pinned to its value clamped against the old end, so moving the end
        // does not move the start.
        startTimeInNanosecondsValue = startTimeInNanoseconds
        endTimeInNanosecondsValue = value

      } else {
        val startValue = startTimeInNanosecondsValue
        // Unlike the getter, a zero duration counts as known here.
        val videoDuration = videoDurationInNanoseconds.takeIf { it >= 0 } ?: Long.MAX_VALUE

        endTimeInNanosecondsValue = value.clamp(
            (startValue + minimalVideoLengthInNanoseconds) butMax videoDuration,
            (startValue + maximumVideoLengthInNanoseconds) butMax videoDuration
        )
      }
    }

  private var minimalVideoLengthInNanosecondsValue: Long by ValueImp(
      MINIMAL_VIDEO_LENGTH, Long::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, arrayOf(Event.MIN_TIME), Feature.TRIM)

  /**
   * Get the minimum video length in nanoseconds, it is at least *500ms*
   */
  var minimalVideoLengthInNanoseconds: Long
    get() {
      return minimalVideoLengthInNanosecondsValue
    }
    set(value) {
      // The minimal length is never below 500 ms.
      minimalVideoLengthInNanosecondsValue = value butMin MINIMAL_VIDEO_LENGTH
    }

  private var maximumVideoLengthInNanosecondsValue: Long by ValueImp(
      UNSPECIFIED_LENGTH, Long::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, arrayOf(Event.MAX_TIME), Feature.TRIM)

  /**
   * Get the maximum video length in nanoseconds
   */
  var maximumVideoLengthInNanoseconds: Long
    get() {
      val maxValue = maximumVideoLengthInNanosecondsValue
      // A non-positive maximum means no limit, so the whole video length is used. Otherwise the
      // maximum is clamped to lie from the minimal length up to the video duration.
      return if (maxValue > 0)
        maxValue.clamp(minimalVideoLengthInNanosecondsValue, videoDurationInNanoseconds)
      else
        videoDurationInNanoseconds
    }
    set(value) {
      // A negative value resets to UNSPECIFIED_LENGTH. Any other value is raised to at least 500
      // ms.
      maximumVideoLengthInNanosecondsValue = value.takeIf { it >= 0 }?.butMin(MINIMAL_VIDEO_LENGTH)
          ?: UNSPECIFIED_LENGTH
    }

  /**
   * Get the duration for the current video in nanoseconds
   */
  val videoDurationInNanoseconds: Long
    get() {
      return getStateModel(VideoState::class).durationInNanoseconds
    }

  val absoluteEndTimeInNanoseconds: Long
    get() {
      // A non-positive end falls back to the full video duration.
      return endTimeInNanoseconds.takeIf { it > 0 } ?: videoDurationInNanoseconds
    }

  /**
   * Get the duration of the trimmed part of the video in nanoseconds
   */
  val trimDurationInNanoseconds: Long
    get() {
      return absoluteEndTimeInNanoseconds - startTimeInNanoseconds
    }

  /**
   * Set the start time of the trim in the given unit
   */
  fun setStartTime(value: Long, unit: TimeUnit) {
    startTimeInNanoseconds = value.convert(unit, TimeUnit.NANOSECONDS)
  }

  /**
   * Set the end time of the trim in the given unit
   */
  fun setEndTime(value: Long, unit: TimeUnit) {
    endTimeInNanoseconds = value.convert(unit, TimeUnit.NANOSECONDS)
  }

  /**
   * Set the times of the trim in the given unit
   */
  fun setTime(starTime: Long, endTime: Long, unit: TimeUnit) {
    // The start is set first and clamped against the current end; the end is then clamped against
    // that new start.
    startTimeInNanoseconds = starTime.convert(unit, TimeUnit.NANOSECONDS)
    endTimeInNanoseconds = endTime.convert(unit, TimeUnit.NANOSECONDS)
  }

  /**
   * Set the times of the trim with the start time and the duration of the video part.
   * If the duration of the video part would overlap the end of the video, the times would be
   * moved to the end of video.
   */
  fun setStartAndDuration(starTime: Long, duration: Long, unit: TimeUnit) {
    val startInNano = starTime.convert(unit, TimeUnit.NANOSECONDS)
    val durationInNano = duration.convert(unit, TimeUnit.NANOSECONDS)
    // The start is pulled back so that start plus duration fits inside the video. For example,
    // with a 10 s video, a 4 s duration and a start of 8 s, the result is a start of 6 s and an
    // end of 10 s. The start never goes below 0.
    val newStartInNano = startInNano butMax (videoDurationInNanoseconds - durationInNano) butMin 0
    // The raw field is written so the start is not clamped against the old end before the new end
    // is set.
    startTimeInNanosecondsValue = newStartInNano
    endTimeInNanoseconds = newStartInNano + durationInNano
  }

  /**
   * Set the minimum length for the trim section
   */
  fun setMinimumVideoLength(value: Long, unit: TimeUnit) {
    minimalVideoLengthInNanoseconds = value.convert(unit, TimeUnit.NANOSECONDS)
  }

  /**
   * Set the maximum length for the trim section
   */
  fun setMaximumVideoLength(value: Long, unit: TimeUnit) {
    maximumVideoLengthInNanoseconds = value.convert(unit, TimeUnit.NANOSECONDS)
  }

  /**
   * Events on [TrimSettings]
   */
  @ImglyEvents
  object Event {
    private const val CLASS = "TrimSettings"
    /**
     * Is triggered if restoreState was called
     */
    const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    /**
     * Invoked if the [startTimeInNanoseconds] happen a change
     */
    const val START_TIME = "$CLASS.START_TIME"
    /**
     * Invoked if the [endTimeInNanoseconds] happen a change
     */
    const val END_TIME = "$CLASS.END_TIME"
    /**
     * Invoked if the [minimalVideoLengthInNanoseconds] happen a change
     */
    const val MIN_TIME = "$CLASS.MIN_TIME"
    /**
     * Invoked if the [maximumVideoLengthInNanoseconds] happen a change
     */
    const val MAX_TIME = "$CLASS.MAX_TIME"
    /**
     * Invoked if the [isMuted] changed its value
     */
    const val MUTE_STATE = "$CLASS.MUTE_STATE"
  }

  protected final override fun isAllowedWithLicensed(feature: Feature?): Boolean {
    // A null feature needs no license and is always allowed.
    return feature?.run { hasFeature(this) } ?: true
  }

  /**
   * Force the user to trim the video
   */
  enum class ForceTrim {
    /**
     * Video has always to be trimmed
     */
    ALWAYS,

    /**
     * Video will be trimmed if needed
     */
    SILENT,

    /**
     * Force the trim view if needed
     */
    IF_NEEDED
  }

  companion object {
    /**
     * Creator that can create [TrimSettings] objects from a [Parcel]
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<TrimSettings> {
      override fun createFromParcel(source: Parcel): TrimSettings {
        return TrimSettings(source)
      }

      override fun newArray(size: Int): Array<TrimSettings?> {
        return arrayOfNulls(size)
      }
    }
    /**
     * Can be used as MIN- or MAX-Values if you want to allow all lengths
     */
    const val UNSPECIFIED_LENGTH = -1L
    /**
     * Defines, which is the min possible length.
     */
    private const val MINIMAL_VIDEO_LENGTH = 500000000L
  }
}
