/*
 * Defines typed put and get operations on a key-value storage, which PromotePref uses to persist
 * promotion state; every getter takes a caller-supplied default.
 */
package l.commonutils.promote

interface KeyValueStore {
    fun putInt(key: String, value: Int)
    fun getInt(key: String, def: Int): Int
    fun getBoolean(key: String, aDefault: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun putString(key: String, value: String)
    fun getString(key: String, def : String): String
    fun putLong(key: String, value: Long)
    fun getLong(key: String, def : Long): Long
}
