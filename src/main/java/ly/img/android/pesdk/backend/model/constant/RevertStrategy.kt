package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value would be reverted.
 */
enum class RevertStrategy {
  NONE,
  PRIMITIVE
}
