/*
 * Holds process-wide values in a companion object: the Application, which getApplication returns
 * as null until setApplication runs, plus the version code and channel.
 */
package app

import android.app.Application

class AppGlobals {
    companion object {
        private var app: Application? = null
            private set(app) {
                field = app
            }
            private get() = field

        var versionCode = 0
        var channel: String = ""
            internal set

        internal fun setApplication(app: Application) {
            AppGlobals.app = app
        }

        fun getApplication(): Application? = app
    }
}
