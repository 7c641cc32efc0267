/*
 * Stores promotion state on a KeyValueStore supplied by a subclass: the cached raw config, the
 * clicked flag, the display count and the last display time. Subclasses also supply the newest raw
 * config through getLatestRowData, which PromoteProvider compares with the cached copy.
 */
package l.commonutils.promote

abstract class PromotePref {

    companion object {
        /**
         * cache the latest data
         */
        private const val KEY_ROW_DATA_CACHE = "row_data_cache"

        /**
         * user clicked the promote dialog
         */
        private const val KEY_CLICKED = "is_clicked"

        /**
         * current displayed times
         */
        private const val KEY_CURRENT_DISPLAY_COUNT = "current_display_count"

        /**
         * last displayed time. unit is millisecond
         */
        private const val KEY_LAST_DISPLAY_TIME = "last_display_time"
    }

    abstract fun getLatestRowData(): String
    /**
     * Each accessor below dereferences the store with !!, so the store must be non-null before any
     * of them is called.
     */
    abstract val store : KeyValueStore?
    fun getRowData(): String = store!!.getString(KEY_ROW_DATA_CACHE, "")
    fun setRowData(rowData: String) =  store!!.putString(KEY_ROW_DATA_CACHE, rowData)
    fun isClicked(): Boolean = store!!.getBoolean(KEY_CLICKED, false)
    fun setClicked(value: Boolean) = store!!.putBoolean(KEY_CLICKED, value)
    fun getDisplayCount(): Int  = store!!.getInt(KEY_CURRENT_DISPLAY_COUNT, 0)
    fun setDisplayCount(count: Int) = store!!.putInt(KEY_CURRENT_DISPLAY_COUNT, count)
    fun getLastDisplayTime(): Long = store!!.getLong(KEY_LAST_DISPLAY_TIME, 0)
    fun setLastDisplayTime(nowTime: Long) = store!!.putLong(KEY_LAST_DISPLAY_TIME, nowTime)
}
