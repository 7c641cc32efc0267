/*
 * Shows every launcher app in a list so the user can pick which apps trigger notification alerts.
 * onCreate loads the saved package set into selectedPackages. loadApps then queries launcher
 * activities off the main thread, sorts them into selected, recommended and other sections, and
 * hands the sections to the adapter. Each list item reads its state through isSelected and changes
 * it through setSelected, and every toggle writes the whole set back to NotificationSettings.
 * Leaving with back logs one event for each package that is still selected.
 */
package flashlight.enlight.setting

import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.pnikosis.materialishprogress.ProgressWheel
import flashlight.enlight.R
import flashlight.enlight.analytics.SelectAppEvent
import flashlight.enlight.notification.NotificationDefaults
import flashlight.enlight.notification.list.ItemList
import flashlight.enlight.notification.list.ListItem
import flashlight.enlight.notification.list.SectionHeader
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.util.PackageInfoLoader
import info.commonutils.thread.AsyncThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AppNotificationManagementActivity : AppCompatActivity(){

    val appAdapter = AppNotificationAdapter()
    private val packageHelper = PackageInfoLoader().instance
    private var loading: Job? = null
    /**
     * Package names the user has chosen. The set is replaced once in onCreate by the stored copy
     * and after that is only changed in place by setSelected, so the toggle handlers, the item
     * conditions and onBackPressed all see the same set.
     */
    var selectedPackages = HashSet<String>()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_notification_management)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.noti_reminder_app_management)

        val actionBar = supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayUseLogoEnabled(true)

        val manager = LinearLayoutManager(this)
        // Must run before loadApps, because buildSections sorts items into sections by looking at
        // this set.
        selectedPackages = NotificationSettings.alertListCopy
        appAdapter.setContext(this)
        loadApps()

        findViewById<RecyclerView>(R.id.app_list).layoutManager = manager
        findViewById<RecyclerView>(R.id.app_list).adapter = appAdapter
        selectAppEvent().logOpenPicker()
    }

    override fun onPause() {
        super.onPause()
        packageHelper.unregisterReceivers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A list still loading is not handed to this closed screen.
        loading?.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Builds the app sections in the background, then hands them to the adapter
    fun loadApps() {
        findViewById<ProgressWheel>(R.id.loadingview).visibility = View.VISIBLE
        findViewById<ProgressWheel>(R.id.loadingview).setProgress(0.0f)
        findViewById<ProgressWheel>(R.id.loadingview).spin()
        // The outer coroutine runs on Main and waits while the sections are built on the Default
        // dispatcher, so the progress wheel is stopped and hidden on the main thread. The Job is
        // kept so onDestroy can cancel it.
        loading = GlobalScope.launch(Dispatchers.Main) {
            val apps = async(Dispatchers.Default) {
                buildSections(queryLauncherApps()!!)
            }.await()
            if (apps != null) {
                findViewById<ProgressWheel>(R.id.loadingview).stopSpinning()
                findViewById<ProgressWheel>(R.id.loadingview).visibility = View.GONE
                AsyncThread.postToMain(Runnable {
                    appAdapter.setNotifications(apps)
                    appAdapter.notifyDataSetChanged()
                })
            }
        }
    }

    private fun selectAppEvent() = SelectAppEvent()

    /**
     * Matches activities that have the MAIN action and the LAUNCHER category, which are the
     * entries a home screen launcher shows. The flags argument is 0.
     */
    fun queryLauncherApps() : List<ResolveInfo>? {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        return packageHelper.queryActivities(this, intent, 0)
    }

    /**
     * Example: A is selected, B is in the whitelist and C is neither, giving three one-item
     * sections in the order selected, recommended, others. A section with no items is left out, so
     * with nothing selected the list starts with recommended.
     */
    fun buildSections(appsList: List<ResolveInfo>) : ArrayList<ItemList> {
        val sections = arrayListOf<ItemList>()
        val recommended = arrayListOf<ListItem>()
        val others = arrayListOf<ListItem>()
        val selected = arrayListOf<ListItem>()
        val whitelist = loadWhitelist()
        for (resolveInfo in appsList) {
            val item = ListItem(packageHelper.getAppLabel(resolveInfo), resolveInfo)
                    .setCondition(object : ListItem.ItemCondition {
                        override fun check(): Boolean {
                            return isSelected(resolveInfo)
                        }
                    })
                    .setToggleHandler(object : ListItem.ToggleHandler {
                        override fun onToggle(on: Boolean) {
                            setSelected(resolveInfo, on)
                            NotificationSettings.setAlertList(selectedPackages)
                        }
                    })
            // A selected app goes in the selected section even if it is also in the whitelist.
            // Section placement is decided only at build time and is not redone on toggle.
            if (!isSelected(resolveInfo)) {
                if (whitelist.contains(resolveInfo.activityInfo.packageName)) {
                    recommended.add(item)
                } else {
                    others.add(item)
                }
            } else {
                selected.add(item)
            }
        }
        //Add selected app section
        if (selected.size > 0) {
            val sectionTitle = getString(R.string.noti_reminder_selected_app)
            sections.add(buildSection(selected, sectionTitle))
        }
        //Add recommended Section
        if (recommended.size > 0) {
            val sectionTitle = getString(R.string.noti_reminder_recommended_app)
            sections.add(buildSection(recommended, sectionTitle))
        }
        //Add other apps Section
        if (others.size > 0) {
            val sectionTitle = getString(R.string.noti_reminder_other_app)
            sections.add(buildSection(others, sectionTitle))
        }
        return sections
    }

    fun buildSection(sectionItems: ArrayList<ListItem>, sectionTitle: String) : ItemList {
        val section = ItemList()
        section.setHeader(SectionHeader(sectionTitle))
        for (appItem in sectionItems) {
            section.addItem(appItem)
        }
        return section
    }

    /**
     * Splits the comma-separated default list without trimming, so "a,b" gives ["a", "b"]. An
     * entry must equal a package name exactly for the whitelist check in buildSections to match.
     */
    fun loadWhitelist() : ArrayList<String>{
        val whitelistArr = ArrayList<String>()
        val defaultValue = NotificationDefaults.getRecommendList()
        val list = defaultValue.split(",")
        whitelistArr.addAll(list)
        return whitelistArr
    }

    /**
     * Selection is stored by package name, so two launcher activities from the same package share
     * one selected state.
     */
    fun isSelected(resolveInfo: ResolveInfo) : Boolean {
        return selectedPackages.contains(resolveInfo.activityInfo.packageName)
    }

    fun setSelected(resolveInfo: ResolveInfo, on: Boolean) {
        if (on) {
            selectedPackages.add(resolveInfo.activityInfo.packageName)
        } else {
            selectedPackages.remove(resolveInfo.activityInfo.packageName)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.activity_close_exit)
        // Runs once on exit: it logs the final set, not each individual toggle.
        for (appPkgName in selectedPackages) {
            selectAppEvent().logSelectApp(appPkgName)
        }
    }
}
