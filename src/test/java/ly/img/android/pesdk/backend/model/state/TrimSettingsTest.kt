/*
 * Tests the trim settings from a StateHandler whose video lasts ten seconds, with a licence that
 * grants no feature. The tests check that muting reads back and dispatches its event, that trim
 * writes keep the defaults, that the mute state survives a parcel, and that an unknown duration
 * leaves the end at -1.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel

import java.util.concurrent.TimeUnit

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrimSettingsTest {
  private val events = ArrayList<String>()
  private lateinit var settings: TrimSettings

  @Before
  fun setUp() {
    val stateHandler = StateHandler()
    // Each dispatched event name is recorded, so tests can compare the whole sequence.
    stateHandler.addListener { events.add(it) }
    // Ten seconds is 10,000,000,000 ns; the handler keeps this VideoState as the only instance of
    // its class.
    stateHandler.getStateModel(VideoState::class).durationInNanoseconds = TimeUnit.SECONDS.toNanos(10)
    settings = stateHandler.getStateModel(TrimSettings::class)
  }

  @Test
  fun mutingReadsBackAndReachesListener() {
    settings.isMuted = true

    assertTrue(settings.isMuted)
    assertEquals(listOf(TrimSettings.Event.MUTE_STATE), events)
  }

  @Test
  fun trimKeepsDefaultsWithoutLicence() {
    // License.hasFeature returns false, so these writes should change nothing and dispatch no
    // start or end event.
    settings.setTime(2, 6, TimeUnit.SECONDS)
    settings.setStartAndDuration(8, 4, TimeUnit.SECONDS)
    settings.setMaximumVideoLength(3, TimeUnit.SECONDS)
    settings.forceTrimMode = TrimSettings.ForceTrim.ALWAYS

    val tenSeconds = TimeUnit.SECONDS.toNanos(10)
    assertEquals(0L, settings.startTimeInNanoseconds)
    assertEquals(tenSeconds, settings.endTimeInNanoseconds)
    assertEquals(tenSeconds, settings.absoluteEndTimeInNanoseconds)
    assertEquals(tenSeconds, settings.trimDurationInNanoseconds)
    assertEquals(TrimSettings.ForceTrim.SILENT, settings.forceTrimMode)
    assertFalse(events.contains(TrimSettings.Event.START_TIME))
    assertFalse(events.contains(TrimSettings.Event.END_TIME))
  }

  @Test
  fun parcelKeepsMuteState() {
    settings.isMuted = true
    val parcel = Parcel.obtain()
    settings.writeToParcel(parcel, 0)
    // The parcel reads from its current position, so it must be rewound to read the values back in
    // write order.
    parcel.setDataPosition(0)

    assertTrue(TrimSettings.CREATOR.createFromParcel(parcel).isMuted)
    parcel.recycle()
  }

  @Test
  fun unknownDurationLeavesEndAtVideoEnd() {
    // Not obtained from the handler, so no video duration has been set for it.
    val alone = TrimSettings()

    assertEquals(-1L, alone.endTimeInNanoseconds)
    assertEquals(0L, alone.startTimeInNanoseconds)
  }
}
