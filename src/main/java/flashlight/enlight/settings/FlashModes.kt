/*
 * Keeps the flash mode as a string preference and turns it into either a list index or a sequence
 * of PlayRecord entries. The list of modes is built lazily and held only in memory. The selected
 * mode is stored in PrefsHelper under one key and defaults to "0". createPattern picks a fixed run
 * of PlayRecord(1, n) and PlayRecord(2, n) pairs based on the stored mode.
 */
package flashlight.enlight.settings

import flashlight.enlight.playstats.PlayRecord

public class FlashModes {

    companion object FlashModesHelper {
        private var modes: Array<String>? = null

        private fun storeModes(modes: Array<String>) {
            this.modes = modes
        }

        private fun loadStoredModes(): Array<String>?{
            return modes
        }

        /**
         * Fills the list on the first call; later calls return the same array.
         */
        fun getModesOrDefault() : Array<String> {
            if (loadStoredModes() == null) {
                storeModes(arrayOf("0", "1", "2", "3", "SOS"))
            }
            return loadStoredModes()!!
        }

        fun setMode(mode : String) {
            PrefsHelper.getInstance().putString("prefkey_flash_mode", mode)
        }

        /**
         * The argument is ignored; the stored value is returned, or "0" if none has been set.
         */
        fun getMode(mode: String) : String {
            return PrefsHelper.getInstance().getString("prefkey_flash_mode", "0")
        }

        /**
         * Counts the modes before the first match, so the result is the match's index. For
         * example, a stored "2" gives 2, while a value not in the list gives the list size, 5.
         */
        fun getModeIndex() : Int {
            val currentMode = getMode("0")
            val settingModes = getModesOrDefault()

            val canonicalModes = ArrayList<String>()
            for (mode in settingModes) {
                if (mode == currentMode) {
                    break
                }
                canonicalModes.add(mode)
            }
            return canonicalModes.size
        }

        /**
         * For modes "1" to "3", one PlayRecord(1, n) is followed by one PlayRecord(2, n), with n
         * halving from 1600 to 800 to 400.
         */
        fun createPattern() : ArrayList<PlayRecord> {
            val mode = getMode("0")
            val pattern = ArrayList<PlayRecord>()
            // Any other stored value, including the default "0", gives a single PlayRecord(1,
            // -1L).
            when(mode) {
                "1" -> {
                    pattern.add(PlayRecord(1, 1600L))
                    pattern.add(PlayRecord(2, 1600L))
                }
                "2" -> {
                    pattern.add(PlayRecord(1, 800L))
                    pattern.add(PlayRecord(2, 800L))
                }
                "3" -> {
                    pattern.add(PlayRecord(1, 400L))
                    pattern.add(PlayRecord(2, 400L))
                }
                "SOS" -> {
                    // The type-1 values run 333 three times, 1000 three times, then 333 three
                    // times, which matches the dot-dash-dot rhythm of SOS in Morse code. Each is
                    // followed by PlayRecord(2, 333), except the last, which is followed by 1000.
                    pattern.add(PlayRecord(1, 333L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 333L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 333L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 1000L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 1000L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 1000L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 333L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 333L))
                    pattern.add(PlayRecord(2, 333L))
                    pattern.add(PlayRecord(1, 333L))
                    pattern.add(PlayRecord(2, 1000L))
                }
                else -> pattern.add(PlayRecord(1, -1L))
            }
            return pattern
        }
    }
}
