package flashlight.enlight.notification.list

/**
 * A group header whose title callers can read but not change.
 */
class SectionHeader(title: String) {

    var title: String = ""
        private set

    init {
        this.title = title
    }
}
