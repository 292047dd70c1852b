package ly.img.android.pesdk.annotations

/**
 * Marks an object that holds the event names of a state model.
 */
annotation class ImglyEvents
