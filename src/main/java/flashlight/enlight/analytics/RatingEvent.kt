/*
 * Rating report whose action, page and rating codes come only from the constructor and go out as
 * decimal strings under those names.
 */
package flashlight.enlight.analytics

import flashlight.enlight.report.core.ReportBase

class RatingEvent(private var action: Int, private var page: Int, private var rating: Int) : ReportBase() {

    companion object {
    }

    override fun getEventName(): String {
        return "enlight_rating"
    }

    override fun buildExtras(): Map<String, String> {
        val extras = HashMap<String, String>()
        extras.put("action", "" + action)
        extras.put("rating", "" + rating)
        extras.put("page", "" + page)
        return extras
    }
}
