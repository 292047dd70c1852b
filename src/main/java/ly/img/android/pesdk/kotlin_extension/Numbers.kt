package ly.img.android.pesdk.kotlin_extension

/**
 * The value, but at least [min]
 */
infix fun Long.butMin(min: Long): Long = if (this < min) min else this

/**
 * The value, but at most [max]
 */
infix fun Long.butMax(max: Long): Long = if (this > max) max else this
