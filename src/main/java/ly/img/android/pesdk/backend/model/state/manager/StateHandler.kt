package ly.img.android.pesdk.backend.model.state.manager

import kotlin.reflect.KClass

/**
 * Holds the state models of one editor, one per class, and hands the events that they dispatch to
 * its listeners.
 */
class StateHandler {
  private val stateModels = HashMap<KClass<*>, Any>()

  private val listeners = ArrayList<(String) -> Unit>()

  /**
   * The state model of the [type], created and bound to this handler at its first request
   */
  fun <T : Any> getStateModel(type: KClass<T>): T = type.java.cast(stateModels.getOrPut(type) {
    // The type needs a no-argument constructor. Settings are bound here so their events reach this
    // handler's listeners.
    type.java.getDeclaredConstructor().newInstance().also { (it as? ImglySettings)?.bindStateHandler(this) }
  })

  fun addListener(listener: (String) -> Unit) {
    listeners.add(listener)
  }

  fun dispatch(eventName: String) {
    listeners.forEach { it(eventName) }
  }
}
