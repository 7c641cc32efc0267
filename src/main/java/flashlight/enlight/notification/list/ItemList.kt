/*
 * Holds one optional section header and an ordered list of items for the notification app list.
 */
package flashlight.enlight.notification.list

class ItemList {

    private var header: SectionHeader? = null
    private var items: ArrayList<ListItem> = ArrayList()

    fun getItemCount(): Int {
        return if (items == null) 0 else items.size
    }

    fun getHeader(): SectionHeader? {
        return header
    }

    fun setHeader(header: SectionHeader) {
        this.header = header
    }

    fun addItem(item: ListItem) {
        items.add(item)
    }

    fun getItem(index: Int): ListItem? {
        // An index at or past the end returns null instead of throwing.
        return if (items == null || index >= items.size) null else items[index]
    }
}
