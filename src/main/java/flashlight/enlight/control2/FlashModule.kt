/*
 * Holds one flash pattern: a list of PlayRecord steps, each with a type and a delay, plus a label
 * and an auto-off time. Indexes wrap modulo the list size, so a player can loop over the steps
 * indefinitely. copy gives the player its own snapshot, which a later update on the original
 * cannot change.
 */
package flashlight.enlight.control2

import flashlight.enlight.playstats.PlayRecord

class FlashModule(val type: Int, flashType: String,
                  flashList: ArrayList<PlayRecord>, autoOffTime: Long) {

    var flashType: String = ""
        private set
    /**
     * update replaces the list together with listSize, so indexing wraps by the current list.
     */
    private var flashList: ArrayList<PlayRecord>
    private var listSize: Int
    var autoOffTime: Long = 0
        private set

    init {
        this.flashType = flashType
        this.flashList = flashList
        this.listSize = flashList.size
        this.autoOffTime = autoOffTime
    }

    /**
     * The list must be non-empty, because a listSize of zero makes % throw ArithmeticException.
     * With four records, index 6 reads record 2.
     */
    fun getTypeAt(index: Int): Int {
        return flashList[index % listSize].type
    }

    fun getDelayAt(index: Int): Long {
        return flashList[index % listSize].delay
    }

    fun nextIndex(cur: Int): Int {
        return (cur + 1) % listSize
    }

    fun update(flashType: String, flashList: ArrayList<PlayRecord>, autoOffTime: Long) {
        this.flashType = flashType
        this.flashList = flashList
        this.listSize = flashList.size
        this.autoOffTime = autoOffTime
    }

    /**
     * Compares the list length but not the records, so two patterns of equal length with different
     * steps count as the same.
     */
    fun isSameAs(item: FlashModule): Boolean {
        return type == item.type &&
            flashType == item.flashType &&
            listSize == item.listSize &&
            autoOffTime == item.autoOffTime
    }

    companion object Copier {
        fun copy(item: FlashModule): FlashModule {
            val l = ArrayList<PlayRecord>()
            l.addAll(item.flashList)
            return FlashModule(item.type, item.flashType, l, item.autoOffTime)
        }
    }
}
