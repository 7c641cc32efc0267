package l.commonutils.promote

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.commonutils.ui.promote.PromoteDialog
import com.event.listener.Listener
import info.commonutils.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** The rules the promotion dialog rests on: when it shows, which title it takes, what its button opens. */
@RunWith(RobolectricTestRunner::class)
class PromoteManagerTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The preferences of one promotion, in memory; latest is the remote config's raw text. */
    private class MemoryPref(var latest: String) : PromotePref() {
        // Each getter casts the stored value; reading a key stored with another type throws
        // ClassCastException.
        val values = HashMap<String, Any>()
        override fun getLatestRowData() = latest
        override val store = object : KeyValueStore {
            override fun putInt(key: String, value: Int) { values[key] = value }
            override fun getInt(key: String, def: Int) = values[key] as Int? ?: def
            override fun getBoolean(key: String, aDefault: Boolean) = values[key] as Boolean? ?: aDefault
            override fun putBoolean(key: String, value: Boolean) { values[key] = value }
            override fun putString(key: String, value: String) { values[key] = value }
            override fun getString(key: String, def: String) = values[key] as String? ?: def
            override fun putLong(key: String, value: Long) { values[key] = value }
            override fun getLong(key: String, def: Long) = values[key] as Long? ?: def
        }
    }

    /**
     * Defaults: version 2, at most 2 showings, no wait between them (the interval is in minutes).
     */
    private fun config(url: String = "https://example.com/", ver: Int = 2, count: Int = 2, interval: Int = 0,
                       title: JSONObject = JSONObject().put("default", "Try it")): String =
        JSONObject().put("ver", ver).put("url", url).put("imgUrl", "file:///android_asset/none.png")
            .put("display_count", count).put("display_interval", interval).put("display_content_style", 1)
            .put("enable_close_btn", true).put("enable_cancel_touch_outside", true).put("back_key_action", 1)
            .put("title", title).put("subtitle", JSONObject().put("default", "Sub"))
            .put("btn", JSONObject().put("default", "Go")).toString()

    private fun manager(pref: PromotePref, filter: UrlFilter? = null) =
        PromoteProvider().createPromoteManager(activity, pref, filter)!!

    /** One opening of the screen: whether the promotion started (was shown), and its dialog. */
    private fun open(pref: PromotePref, filter: UrlFilter? = null): PromoteDialog? {
        var started = false
        val manager = manager(pref, filter)
        // onStart is called during show(). The next check ties a created dialog to exactly that
        // call.
        manager.show(activity, object : Listener {
            override fun onStart(promoteData: PromoteData) { started = true }
            override fun onStop(promoteData: PromoteData) {}
        })
        assertEquals(started, manager.dialog != null)
        return manager.dialog
    }

    @Test
    fun showsUpToTheDisplayCountUntilClickedAndAgainForANewConfig() {
        val pref = MemoryPref(config(count = 2))
        // With count 2, the first two openings show the promotion and the third shows nothing.
        assertTrue(open(pref)!!.isShowing)
        assertTrue(open(pref) != null)
        assertNull(open(pref))

        // A changed config is a new campaign: count and click start over.
        pref.latest = config(count = 2, ver = 3)
        // A click ends the campaign at once, though one showing is left.
        open(pref)!!.findViewById<View>(R.id.btn_action).performClick()
        assertNull(open(pref))
    }

    @Test
    fun aConfigWithoutItsTextsIsNotShown() {
        // Without the button text the promotion isn't shown.
        assertNull(open(MemoryPref(JSONObject(config()).apply { remove("btn") }.toString())))
    }

    @Test
    fun waitsTheDisplayIntervalInMinutesBetweenShows() {
        val pref = MemoryPref(config(count = 5, interval = 1))
        assertTrue(open(pref) != null)
        // With a 1-minute interval, an opening right after a showing gets nothing.
        assertNull(open(pref))
        // 61 s ago is past the 60 s interval, so the next opening shows it.
        pref.setLastDisplayTime(System.currentTimeMillis() - 61_000)
        assertTrue(open(pref) != null)
    }

    @Test
    fun onlyInnerAddressesPassTheFilterWithTheirHostAndPath() {
        val asked = ArrayList<String>()
        val reject = object : UrlFilter {
            // The path may be null; concatenation then adds the text "null".
            override fun accepts(host: String, path: String?): Boolean { asked.add("$host$path"); return false }
        }
        assertNull(open(MemoryPref(config(url = "func://incomingcall/open")), reject))
        // The filter got host "incomingcall" and path "/open".
        assertEquals(listOf("incomingcall/open"), asked)
        // Web addresses don't go through the filter, so a rejecting filter still lets this one
        // show.
        assertTrue(open(MemoryPref(config(url = "https://play.google.com/store/apps/details?id=a")), reject) != null)
        // Without a filter, inner addresses show.
        assertTrue(open(MemoryPref(config(url = "func://incomingcall/open")), null) != null)
        // Still one call: the web address never reached the filter.
        assertEquals(1, asked.size)
    }

    @Test
    fun titleTakesTheLanguageThenLanguageCountryThenDefault() {
        // The default locale is process-wide, so it is restored even when an assertion fails.
        val saved = Locale.getDefault()
        try {
            // Under pt-BR the lookup tries "pt", then "pt-br", then "default". Another country of
            // the language, like pt-pt, doesn't match.
            Locale.setDefault(Locale("pt", "BR"))
            fun title(vararg pairs: Pair<String, String>): String? {
                val json = JSONObject()
                pairs.forEach { json.put(it.first, it.second) }
                return manager(MemoryPref(config(title = json))).data.title
            }
            assertEquals("pt", title("default" to "default", "pt-br" to "pt-br", "pt" to "pt"))
            assertEquals("pt-br", title("default" to "default", "pt-br" to "pt-br", "en" to "en"))
            assertEquals("default", title("default" to "default", "pt-pt" to "pt-pt"))
            // With no match and no default, the title is empty.
            assertEquals("", title("en" to "en"))
        } finally {
            Locale.setDefault(saved)
        }
    }

    /** The intent the action button starts for the given promoted address, or null. */
    private fun clickOpens(url: String): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Cleared so a null result means the click started nothing.
        app.clearNextStartedActivities()
        open(MemoryPref(config(url = url)))!!.findViewById<View>(R.id.btn_action).performClick()
        return app.nextStartedActivity
    }

    @Test
    fun actionOpensThePlayStoreFacebookOrInnerAddress() {
        // The refferrer parameter's value becomes utm_source in the market referrer, and the Play
        // Store package is set.
        val play = clickOpens("https://play.google.com/store/apps/details?id=a.b&refferrer=promo")!!
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("com.android.vending", play.`package`)
        assertEquals(Uri.parse("market://details?id=a.b&referrer=utm_source%3Dpromo"), play.data)

        // Without the Facebook app the page opens as a web address.
        val facebook = clickOpens("https://www.facebook.com/123")!!
        assertEquals(Uri.parse("https://www.facebook.com/123"), facebook.data)
        assertNull(facebook.`package`)

        val inner = clickOpens("func://incomingcall/open?from=promote")!!
        assertEquals(Uri.parse("func://incomingcall/open?from=promote"), inner.data)
        // The address's query string is also passed as the "params" extra.
        assertEquals("from=promote", inner.getStringExtra("params"))

        // An address that is neither Play Store, Facebook nor inner starts nothing on click.
        assertNull(clickOpens("https://example.com/"))
    }
}
