/*
 * Holds the string resource id used as a settings section's title.
 */
package flashlight.enlight.setting.model

class SectionHeader(val titleRes: Int)
