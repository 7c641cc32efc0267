/*
 * Builds the about screen: a toolbar with up navigation, two rows that open the terms and privacy
 * pages through a view intent, and a version label. setContentView runs before every findViewById
 * so the lookups find the views.
 */
package flashlight.enlight.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.TextView
import flashlight.enlight.R
import flashlight.enlight.util.IntentUtils

class AboutActivity : LumosBaseActivity() {

    //terms of service
    private val tosUrl = "http://www.vendor.example/protocol/site/tos.html"
    //privacy
    private val privacyUrl = "http://www.vendor.example/protocol/site/privacy.html"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        setTitle(R.string.fl_about)
        // The up arrow is routed through onSupportNavigateUp to onBackPressed, so it acts like the
        // back key, and returning true marks the event as handled.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        //tos
        val tosLayout = findViewById(R.id.tosLayout) as LinearLayout
        // Each tap builds a new ACTION_VIEW intent for the page address and hands it to
        // IntentUtils.startPreferredApp to choose the app.
        tosLayout.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tosUrl))
            IntentUtils.startPreferredApp(this@AboutActivity, intent)
        }

        //privacy
        val privacyLayout = findViewById(R.id.privacyLayout) as LinearLayout
        privacyLayout.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl))
            IntentUtils.startPreferredApp(this@AboutActivity, intent)
        }

        //version
        showVersion()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun showVersion() {
        val textView = findViewById(R.id.versionName) as TextView
        // The label joins the localized version prefix and a hard-coded version string, with one
        // space between them.
        textView.text = String.format("%s %s", getString(R.string.fl_version), "1.0.4")
    }
}
