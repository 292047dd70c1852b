package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

import ly.img.android.Feature
import ly.img.android.License
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * A state model whose values are held by [ValueImp]s, gated by the licence, dispatched as events
 * to its [StateHandler] and written to a [Parcel] in their order.
 */
abstract class ImglySettings(private val parcel: Parcel?) : Parcelable {
  private val values = ArrayList<ValueImp<*>>()

  private var stateHandler: StateHandler? = null

  internal fun bindStateHandler(handler: StateHandler) {
    stateHandler = handler
  }

  /**
   * With no bound handler, a fresh one is created and bound, so events go to its listeners only.
   */
  private val handler: StateHandler
    get() = stateHandler ?: StateHandler().also { bindStateHandler(it) }

  /**
   * Whether a value that carries the [feature] may be read and written.
   */
  protected abstract fun isAllowedWithLicensed(feature: Feature?): Boolean

  protected fun hasFeature(feature: Feature): Boolean = License.hasFeature(feature)

  fun <T : Any> getStateModel(type: KClass<T>): T = handler.getStateModel(type)

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writes each stored value, even one the licence hides, in the order the ValueImp initialisers
    // read them back.
    values.forEach { dest.writeValue(it.value) }
  }

  /**
   * A settings value: the default, or the value read from the parcel, until it is set.
   *
   * @param dispatchOnEqual whether a write of an equal value still dispatches the events
   */
  inner class ValueImp<T>(
      private val defaultValue: T,
      type: Class<T>,
      revertStrategy: RevertStrategy,
      private val dispatchOnEqual: Boolean,
      private val eventNames: Array<String>,
      private val feature: Feature? = null
  ) : ReadWriteProperty<Any?, T> {
    /**
     * Reads the parcel in declaration order, so values must be created in the order writeToParcel
     * wrote them; a null read falls back to the default.
     */
    internal var value: T = parcel?.let { type.cast(it.readValue(javaClass.classLoader)) } ?: defaultValue

    init {
      values.add(this)
    }

    /**
     * Unlicensed reads give the default, not the stored value.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        if (isAllowedWithLicensed(feature)) value else defaultValue

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      // An unlicensed write is dropped and dispatches nothing.
      if (!isAllowedWithLicensed(feature) || (!dispatchOnEqual && value == this.value)) return
      this.value = value
      eventNames.forEach { handler.dispatch(it) }
    }
  }
}
