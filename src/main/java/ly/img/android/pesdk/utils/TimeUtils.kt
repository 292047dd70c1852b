package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * The value kept within [min] and [max]. Where the bounds cross, [max] wins.
 */
fun Long.clamp(min: Long, max: Long): Long = this butMin min butMax max

/**
 * The value, given in the unit [from], expressed in the unit [to]
 */
fun Long.convert(from: TimeUnit, to: TimeUnit): Long = to.convert(this, from)
