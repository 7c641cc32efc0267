/*
 * Holds one parsed promotion: target and image URLs, dialog texts, display limits and dialog
 * options. PromoteProvider fills it from JSON and PromoteManager reads it; fields that parsing
 * never reaches keep these defaults.
 */
package l.commonutils.promote

class PromoteData {
    var version: Int = 0
    var url: String? = null
    var imageUrl: String? = null
    var title: String? = null
    var subtitle: String? = null
    var buttonTitle: String? = null
    var displayCount: Int = 0
    /**
     * Minutes between displays; PromoteManager multiplies this by 60,000 to get milliseconds.
     */
    var displayInterval: Int = 0
    var displayContentStyle: Int = 1
    var enableCloseButton: Boolean = true
    var enableCancelTouchOutside: Boolean = true
    var backKeyAction: Int = 0

    override fun toString(): String {
        return "ver=" + version + ", url=" + url + ", imgUrl=" + imageUrl + ", title=" + title + ", subtitle=" + subtitle + ", btn_title=" + buttonTitle + ", " +
                "display_count=" + displayCount + ", display_interval=" + displayInterval + ", display_content_style=" + displayContentStyle +
                ", enable_close_btn=" + enableCloseButton.toString() + ", enable_cancel_touch_outside=" + enableCancelTouchOutside + ", back_key_action=" + backKeyAction

    }
}
