package ly.img.android

/**
 * The features that a licence grants.
 */
enum class Feature {
  /**
   * Values carrying this feature are gated by isAllowedWithLicensed.
   */
  TRIM
}
