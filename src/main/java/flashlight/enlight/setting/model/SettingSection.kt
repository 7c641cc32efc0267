/*
 * Collects settings items under an optional header, keeping them in insertion order.
 */
package flashlight.enlight.setting.model

class SettingSection {

    private var header: SectionHeader? = null

    private val items = ArrayList<SettingItem>()

    val itemCount: Int
        get() = items.size

    fun getHeader(): SectionHeader? {
        return header
    }

    fun setHeader(header: SectionHeader) {
        this.header = header
    }

    fun addItem(item: SettingItem) {
        items.add(item)
    }

    /**
     * An index at or past the end gives null. With 3 items, i = 3 returns null.
     */
    fun getItem(i: Int): SettingItem? {
        return if (i < items.size) {
            items[i]
        } else null
    }
}
