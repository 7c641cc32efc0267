/*
 * Caches activity query results and app labels from the package manager in memory, with one lazily
 * built instance shared through the companion factory. queryActivities registers package and
 * locale receivers on first use, builds a string key from the intent and flags, and returns a
 * fresh copy of the cached or newly queried list. The first query that reaches the package manager
 * also starts a background thread that fills the label cache through getAppLabel. Package added,
 * removed or changed broadcasts empty every cache, while a locale change empties only the labels.
 * Each queryIntentActivities and loadLabel call runs under the same lock.
 */
package flashlight.enlight.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Build
import flashlight.enlight.LumosApplication
import info.commonutils.lazy.LazyHolder
import info.commonutils.thread.AsyncThread
import java.lang.ref.Reference
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class PackageInfoLoader {

    private val TAG = "PackageInfoLoader"

    /**
     * Keys are package name and label resource joined by a colon; values are wrapped by
     * ReferenceFactory.
     */
    private val labelCache = ConcurrentHashMap<String, Reference<String>>()
    private val packageInfoCache = ConcurrentHashMap<String, Reference<PackageInfo>>()
    private val resolveInfoCache = ConcurrentHashMap<String, Reference<List<ResolveInfo>>>()

    /**
     * Serializes package manager calls between caller threads and the label preload thread.
     */
    private val lock = Any()

    private var packageReceiver: PackageChangeReceiver? = null
    private var localeReceiver: LocaleChangeReceiver? = null

    /**
     * Guarded by the class monitor; once true, no later query starts another preload, even after
     * the caches are cleared.
     */
    private var labelPreloadStarted: Boolean = false

    /**
     * Builds a plain loader for the shared factory in the companion object.
     */
    class PackageInfoLoaderFactory internal constructor() : LazyHolder<PackageInfoLoader>() {
        override fun compute(): PackageInfoLoader {
            return createInstance()
        }

        protected fun createInstance(): PackageInfoLoader {
            return PackageInfoLoader()
        }
    }

    val instance: PackageInfoLoader
        get() {
            return factory.get()
        }

    companion object {
        /** One factory for the process, so every loader hands out the same instance. */
        private val factory = PackageInfoLoaderFactory()
    }

    /**
     * Returns null for a null context or a missing package manager; otherwise a new mutable list,
     * so the caller can change it without touching the cached one.
     */
    fun queryActivities(context: Context?, intent: Intent, filter: Int): MutableList<ResolveInfo>? {
        if (context == null) return null
        // The application context, which unregisterReceivers also uses, so no screen is held.
        registerReceivers(context.applicationContext)
        val s = buildCacheKey(intent, filter)

        val resolveInfos = resolveInfoCache[s]?.get()
        return loadResolveInfos(resolveInfos, s, context, intent, filter)
    }

    /**
     * The key covers action, data, type, component, package, categories, flags and the selector's
     * action and categories; an intent without an action keys on the rest.
     */
    private fun buildCacheKey(intent: Intent, filter: Int): String {
        // StringBuilder writes "null" for each absent part, so a launcher intent with filter 0
        // keys as "android.intent.action.MAINnullnullnullnull[android.intent.category.LAUNCHER]0".
        val sb = StringBuilder(intent.action ?: "")
        sb.append(intent.data).append(intent.type).append(intent.component).append(intent.`package`)
        sb.append(intent.categories).append(filter)
        // Intent.getSelector exists only from API 15, so older devices key without the selector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            val selector = intent.selector
            if (selector != null) {
                sb.append(selector.action).append(selector.categories)
            }
        }
        return sb.toString()
    }

    /**
     * A cache hit copies the cached list; a miss queries under lock, caches the returned list,
     * copies it and may start the label preload.
     */
    private fun loadResolveInfos(resolveInfos: List<ResolveInfo>?, key: String, context: Context, intent: Intent, filter: Int): MutableList<ResolveInfo>? {
        var result: MutableList<ResolveInfo>? = null

        var list = resolveInfos

        val pm = context.packageManager
        if (pm != null) {
            if (list != null) {
                result = ArrayList<ResolveInfo>()
                result.addAll(list!!)
            } else {
                synchronized(lock) {
                    list = pm.queryIntentActivities(intent, filter)
                }
                // The cache holds the list the package manager returned, and callers only ever get
                // copies of it.
                resolveInfoCache[key] = ReferenceFactory.wrapResolveInfoList(list!!)
                if (list != null) {
                    result = ArrayList<ResolveInfo>()
                    result!!.addAll(list!!)
                }

                // Locks on the class object rather than lock, so the flag is checked and set by
                // one thread at a time.
                synchronized(PackageInfoLoader::class.java) {
                    if (!labelPreloadStarted && list != null) {
                        labelPreloadStarted = true
                        Thread(PackageLabelPreloader(list!!, this), "PackageInfoLoader:labelPreload").start()
                    }
                }
            }
        }
        return result
    }

    /**
     * Synchronized so concurrent first queries create each receiver once; a field is set before
     * registering, so a registration that throws is not retried.
     */
    @Synchronized private fun registerReceivers(context: Context) {
        if (packageReceiver == null) {
            packageReceiver = PackageChangeReceiver()
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would not match them.
            filter.addDataScheme("package")
            filter.addCategory(Intent.CATEGORY_DEFAULT)
            try {
                context.registerReceiver(packageReceiver, filter)
            } catch (e: Exception) {
            }

        }
        if (localeReceiver == null) {
            localeReceiver = LocaleChangeReceiver()
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_LOCALE_CHANGED)
            try {
                context.registerReceiver(localeReceiver, filter)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * A field is set back to null only when its unregister call succeeds, so a later
     * registerReceivers call creates a new receiver only for the ones cleared here.
     */
    @Synchronized fun unregisterReceivers() {
        if (packageReceiver != null) {
            try {
                LumosApplication.getApplication().unregisterReceiver(packageReceiver)
                packageReceiver = null
            } catch (e: Exception) {
            }

        }
        if (localeReceiver != null) {
            try {
                LumosApplication.getApplication().unregisterReceiver(localeReceiver)
                localeReceiver = null
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Returns an empty string for null and the package name if loading throws. It tries three
     * cache keys in turn, each loaded and stored on a miss: resolvePackageName with the resolve
     * info's labelRes, then the package name with that labelRes, then the package name with the
     * activity's or service's own labelRes. For example, an activity of com.example.app with
     * info.labelRes 0 and activity labelRes 12 uses key "com.example.app:12".
     */
    fun getAppLabel(info: ResolveInfo?): String {
        if (info == null) return ""

        var label: String?
        val packageName = if (info.activityInfo != null) info.activityInfo.packageName else info.serviceInfo.packageName

        try {
            // Label resource of the resolve info, keyed by its resolve package
            if (info.resolvePackageName != null && info.labelRes != 0) {
                val key = info.resolvePackageName + ":" + info.labelRes
                label = labelCache[key]?.get()
                if (label != null) return label

                val ch = synchronized(lock) {
                    info.loadLabel(LumosApplication.getApplication().packageManager)
                }!!

                // trim spaces
                label = ch.toString().trim { it <= ' ' }

                labelCache[key] = ReferenceFactory.wrapLabel(label)
                return label
            }

            // Label resource of the resolve info, keyed by the component's package
            val labelRes = if (info.activityInfo != null) info.activityInfo.labelRes else info.serviceInfo.labelRes
            if (info.labelRes != 0) {
                val key = packageName + ":" + info.labelRes
                label = labelCache[key]?.get()
                if (label != null) return label

                val ch = synchronized(lock) {
                    info.loadLabel(LumosApplication.getApplication().packageManager)
                }
                if (ch != null) {
                    // trim spaces
                    label = ch.toString().trim { it <= ' ' }

                    labelCache[key] = ReferenceFactory.wrapLabel(label)
                    return label
                }
            }

            // Fall back to the label resource of the activity or service
            val key = packageName + ":" + labelRes
            label = labelCache[key]?.get()
            if (label != null) return label

            // Unlike the two paths above, this label is stored without trimming.
            label = synchronized(lock) {
                info.loadLabel(LumosApplication.getApplication().packageManager).toString()
            }
            labelCache[key] = ReferenceFactory.wrapLabel(label)
            return label
        } catch (e: Exception) {
            e.printStackTrace()
            return packageName
        }
    }

    /**
     * Runs on the work posted by the package receiver, while queries may be filling the maps; the
     * concurrent maps keep each clear and put consistent.
     */
    private fun clearCaches() {
        resolveInfoCache.clear()
        packageInfoCache.clear()
        labelCache.clear()
    }

    /**
     * useWeakReferences is only read here, so every entry is wrapped in StrongWeakReference.
     */
    private object ReferenceFactory {
        private var useWeakReferences = true

        fun wrapResolveInfoList(t: List<ResolveInfo>): Reference<List<ResolveInfo>> {
            return if (useWeakReferences) StrongWeakReference(t) else SoftReference(t)
        }

        fun wrapLabel(t: String): Reference<String> {
            return if (useWeakReferences) StrongWeakReference(t) else SoftReference(t)
        }
    }

    /**
     * Extends WeakReference but get returns its own strong field, so a cached value stays
     * reachable until clear runs or its map entry is removed; enqueue and isEnqueued always report
     * false.
     */
    private class StrongWeakReference<T>(referent: T) : WeakReference<T>(referent) {
        private var strongRef: T?

        init {
            strongRef = referent
        }

        override fun get(): T? {
            return strongRef
        }

        override fun clear() {
            strongRef = null
        }

        override fun enqueue(): Boolean {
            return false
        }

        override fun isEnqueued(): Boolean {
            return false
        }
    }

    private inner class PackageChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The clearing is posted through AsyncThread.getReceiver() rather than done inside
            // onReceive.
            AsyncThread.getReceiver().post(object : Runnable {
                override fun run() {
                    handlePackageEvent(context!!, intent!!)
                }
            })
        }

        fun handlePackageEvent(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_PACKAGE_ADDED == action) {
                clearCaches()
            } else if (Intent.ACTION_PACKAGE_REMOVED == action) {
                clearCaches()
            } else if (Intent.ACTION_PACKAGE_REPLACED == action) {
                clearCaches()
            } else if (Intent.ACTION_PACKAGE_CHANGED == action) {
                clearCaches()
            }
        }
    }

    private inner class LocaleChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) = AsyncThread.getReceiver().post(object : Runnable {
            override fun run() {
                onLocaleChanged(context!!, intent!!)
            }
        })

        /**
         * Labels depend on the locale, so only they are dropped; resolve lists stay cached.
         */
        fun onLocaleChanged(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_LOCALE_CHANGED == action)
                labelCache.clear()
        }
    }

    /**
     * Loads and caches the labels of the given resolve infos in the background.
     */
    private class PackageLabelPreloader(private val resolveInfos: List<ResolveInfo>?, private val loader: PackageInfoLoader) : Runnable {

        /**
         * Calls getAppLabel only to fill labelCache; the returned labels are discarded.
         */
        override fun run() {
            if (resolveInfos != null) {
                for (info in resolveInfos) {
                    loader.getAppLabel(info)
                }
            }
        }
    }
}
