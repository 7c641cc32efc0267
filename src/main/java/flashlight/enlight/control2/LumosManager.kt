/*
 * Decides which flash source drives the single FlashPlayer. Each active source (types 1, 5, 6 and
 * 10) is a FlashModule in modules, kept sorted by descending type so that modules[0] is the one
 * played. refreshPlayer plays that module, or stops the player when none remain. The player's
 * error and finish callbacks remove the module of that type, which hands the torch to the next
 * module. onForeground brings the torch up, and onBackground releases it when nothing is playing.
 */
package flashlight.enlight.control2

import android.content.Context
import flashlight.enlight.LumosApplication
import flashlight.enlight.settings.FlashModes
import flashlight.enlight.settings.NotificationSettings
import flashlight.enlight.settings.RingFlashSettings
import info.commonutils.log.Logger
import info.commonutils.lazy.SingletonHolder

class LumosManager(context: Context) {

    private val tag = "lumos.manager"

    companion object : SingletonHolder<LumosManager, Context>(::LumosManager) {

        fun getInstance(): LumosManager {
            return get(LumosApplication.getApplication())
        }
    }

    /**
     * Only turnOn checks this flag; setLevel and restoreTorch still act while suspended.
     */
    private var suspended = false
    private var foreground = false
    private val modules = ArrayList<FlashModule>()
    private val player = FlashPlayer(object : FlashPlayer.PlayerListener {
        override fun onInitFinished(state: Int) {
            Logger.d(tag, "torchInitFinished state = " + state)
            listener?.onInitFinished(state)
        }

        override fun onPlayError(type: Int, error: Int) {
            Logger.d(tag, "playError, type = " + type + ", error = " + error)
            // Removing the failed module lets refreshPlayer fall back to the next module or stop.
            turnOff(type)
        }

        override fun onPlayFinished(type: Int) {
            Logger.d(tag, "playFinished")
            turnOff(type)
        }
    })
    var listener: Listener? = null

    fun getModuleCount(): Int = modules.size

    fun getPlayerState(): Int = player.state

    fun setSuspended(suspend: Boolean) {
        suspended = suspend
    }

    fun onForeground() {
        Logger.d(tag, "flashlightForegound")
        foreground = true
        // player.init may block the calling thread for about 400 ms in 100 ms sleeps while it
        // retries.
        player.init()
    }

    fun onBackground() {
        Logger.d(tag, "flashlightBackground")
        foreground = false

        uninit()
    }

    fun turnOn(type: Int) {
        Logger.d(tag, "turnOn")
        if (suspended) {
            return
        }

        // A return inside this inline forEach leaves turnOn itself, so a type already present is
        // neither added again nor refreshed.
        modules.forEach { m ->
            if (m.type == type) {
                return
            }
        }

        when (type) {
            1 -> {
                modules.add(FlashModule(type, FlashModes.getMode("0"),
                    FlashModes.createPattern(), -1))
            }
            5 /* ring flash */ -> {
                modules.add(FlashModule(type,
                    RingFlashSettings.getFlashFrequency().toString() + "",
                    RingFlashSettings.getFlashPatterns(),
                    RingFlashSettings.getRingDurationMillis()))
            }
            6 /* notification flash */ -> {
                modules.add(FlashModule(type,
                    NotificationSettings.getFlashFrequency().toString() + "",
                    NotificationSettings.getFlashPatterns(),
                    NotificationSettings.getFlashDurationMillis()))
            }
            else -> {
            }
        }

        // Example: with the torch (1) playing, turning on ring flash (5) sorts the list to [5, 1]
        // and the ring pattern plays. When its auto-off fires, onPlayFinished calls turnOff(5),
        // and the torch pattern starts again from its first step.
        modules.sortWith(FlashModuleComparator)

        refreshPlayer()
    }

    fun turnOff(type: Int) {
        Logger.d(tag, "turnOff")
        var module: FlashModule? = null
        for (m in modules) {
            if (m.type == type) {
                module = m
                break
            }
        }

        if (module != null) {
            modules.remove(module)
            refreshPlayer()
        }
    }

    fun uninit() {
        Logger.d(tag, "flashlightUnInit")
        if (modules.size <= 0) {
            player.uninit()
        }
    }

    fun setLevel(level: Int) {
        var module: FlashModule? = null
        for (m in modules) {
            if (m.type == 10 /* level flash */) {
                module = m
                break
            }
        }

        if (module != null) {
            module.update(level.toString() + "",
                RingFlashSettings.getFlashPatternsFor(level),
                10000)
            // Type 10 is the highest type added here, so it sorts first. The player is refreshed
            // only when the updated module is the one playing.
            if (modules[0].type == 10) {
                refreshPlayer()
            }
        } else {
            modules.add(FlashModule(10,
                level.toString() + "",
                RingFlashSettings.getFlashPatternsFor(level),
                10000))
            // Sorts the same way as FlashModuleComparator, with the higher type first.
            modules.sortWith(FlashItemComparator)
            refreshPlayer()
        }
    }

    fun restoreTorch() {
        var modified = false

        for (module in modules) {
            if (module.type == 1) {
                module.update(FlashModes.getMode("0"),
                    FlashModes.createPattern(), -1)
                modified = true
                break
            }
        }
        // The updated torch module is replayed only when it is on top; otherwise its new pattern
        // takes effect once the higher types are turned off.
        if (modified && modules[0].type == 1) {
            refreshPlayer()
        }
    }

    private fun refreshPlayer() {
        if (modules.size <= 0) {
            // The torch is destroyed only in the background; in the foreground it is switched off
            // but stays started.
            player.stop(!foreground)
        } else {
            val topModule = modules[0]
            player.play(topModule)
        }
    }

    private object FlashItemComparator : Comparator<FlashModule> {

        override fun compare(o1: FlashModule, o2: FlashModule): Int {
            return o2.type - o1.type
        }
    }

    private object FlashModuleComparator : Comparator<FlashModule> {

        override fun compare(o1: FlashModule, o2: FlashModule): Int {
            return o2.type - o1.type
        }
    }

    interface Listener {

        fun onInitFinished(state: Int)
    }
}
