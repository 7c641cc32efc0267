/*
 * Provides one shared background thread. Initializing the companion creates the single instance,
 * whose init starts a HandlerThread and binds a Handler to its looper. post queues runnables to
 * run there one at a time, in order.
 */
package cmcm.permanentservice.c

import android.os.Handler
import android.os.HandlerThread
import android.os.Process

class BackgroundExecutor private constructor() {


    companion object {
        var instance: BackgroundExecutor? = null
            private set
        private var workerThread: HandlerThread? = null
        private var handler: Handler? = null

        init {
            // The constructor stores itself in instance, so the result here needs no assignment.
            BackgroundExecutor()
        }
    }

    init {
        instance = this
        workerThread = HandlerThread("PermanentServiceThread", Process.THREAD_PRIORITY_DEFAULT)
        workerThread!!.start()
        handler = Handler(workerThread!!.looper)

    }

    fun post(runnable: Runnable) {
        handler?.post(runnable)
    }
}
