// Stand-in for the maker's licence check, which can't be had here: it grants no feature.
package ly.img.android

object License {
  fun hasFeature(feature: Feature): Boolean = false
}
