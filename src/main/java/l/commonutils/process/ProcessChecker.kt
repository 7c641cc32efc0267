/*
 * Identifies which app process is running by comparing its name with the package name or with a
 * service-name fragment. The name is read through NetUtils and cached once non-empty; if that read
 * yields nothing, the Application's declared process name is used. Both checks need AppGlobals'
 * Application set first.
 */
package l.commonutils.process

import android.text.TextUtils
import app.AppGlobals
import info.commonutils.NetUtils

object ProcessChecker {

    private var serviceName = "PermanentService"

    private val adSuffix = "ad"

    private var cachedProcessName: String? = null

    /**
     * 判断是否是主进程
     */
    fun isMainProcess(): Boolean {
        val processName = getProcessName()
        return if (TextUtils.isEmpty(processName)) {
            false
        } else {
            processName!! == AppGlobals.getApplication()!!.packageName
        }
    }

    fun isPermanentServiceProcess(): Boolean {
        val processname = getProcessName()
        return if (TextUtils.isEmpty(processname)) {
            false
        } else {
            processname!!.contains(serviceName)
        }
    }

    /**
     * 获取当前进程名
     */
    private fun getProcessName(): String? {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName
        }
        val name = NetUtils.readProcessName()
        if (!TextUtils.isEmpty(name)) {
            cachedProcessName = name
            return cachedProcessName
        }
        // This fallback is not cached, so later calls retry the read.
        return AppGlobals.getApplication()!!.applicationInfo.processName
    }
}
