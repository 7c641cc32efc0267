/*
 * Plays a FlashModule's on/off steps on the torch by chaining delayed Handler messages. play
 * starts the torch if needed, keeps a copy of the module as currentItem and calls checkFlash.
 * checkFlash applies the current step and schedules a typeOn message after that step's delay, and
 * each typeOn advances currentIndex and repeats. A typeOff message, sent after autoOffTime,
 * reports the end to the listener. Torch failures reach the listener as error codes, and the
 * listener may call play or stop from inside those callbacks.
 */
package flashlight.enlight.control2

import android.os.Handler
import android.os.Message
import flashlight.enlight.control.LightController
import flashlight.enlight.control.TorchDeviceImpl
import flashlight.enlight.control.TorchDeviceImpl.TorchException
import info.commonutils.log.Logger
import java.util.concurrent.atomic.AtomicBoolean

class FlashPlayer(listener: PlayerListener) {

    private val tag = "lumos.player"

    val typeOn = 1
    val typeOff = 2
    private var torch: LightController = TorchDeviceImpl()
    private var listener: PlayerListener? = listener
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the player, so
     * messages, and the state they touch, run on that thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (null == msg) throw NullPointerException()
            if (msg.what == typeOn) {
                if (currentItem == null) {
                    return
                }
                currentIndex = currentItem!!.nextIndex(currentIndex)
                checkFlash()
            } else if (msg.what == typeOff) {
                if (currentItem == null) {
                    return
                }
                // Inside this initializer, listener names the constructor parameter rather than
                // the property, so it is never null here.
                if (listener != null) {
                    listener.onPlayFinished(currentItem!!.type)
                }
            }
        }
    }
    var currentIndex: Int = 0
    private val initialized = AtomicBoolean(false)
    /**
     * 0 after uninit, 3 while init is retrying and 1 once the torch has started. After init fails
     * it is 10 when the exception's cause is a TorchException and 2 otherwise.
     */
    var state: Int = 0
        private set
    var currentItem: FlashModule? = null
        private set

    /**
     * Blocks the caller with retries of 100 ms sleeps; count starts at 3 and is tested before
     * decrementing, giving up to four tries.
     */
    fun init() {
        Logger.i(tag, "[Player] init torch " + torch.isActive())
        // When the torch is already active, state is left unchanged and the listener still
        // receives it.
        if (!torch.isActive()) {
            state = 3
            var error: Int
            var count = 3
            error = 10
            while (count-- >= 0) {
                if (!torch.isActive()) {
                    Logger.i(tag, "[Player] call init")
                    // start it
                    try {
                        torch.start()
                        state = 1
                        break
                    } catch (e: Exception) {
                        if (e.cause is TorchException) {
                            error = 10
                        } else {
                            error = 2
                        }
                        Logger.i(tag, "[Player] error, e = " + e.cause)
                        Logger.i(tag, "[Player] init torch finished, mInited = " + initialized)
                    }

                }
                Thread.sleep(100)
            }
            if (state != 1) {
                state = error
            }
        }

        listener?.onInitFinished(state)
    }

    fun uninit() {
        try {
            torch.setActive(false)
        } catch (e: Exception) {
        }

        // Failures of setActive(false) are ignored, so stop and the state reset still happen.
        torch.stop()
        state = 0
    }

    fun play(item: FlashModule) {
        Logger.i(tag, "[Player] Play item, new type = " + item.type)
        if (currentItem != null) {
            Logger.i(tag, "[Player] current play item, type = "
                + currentItem!!.type + ", flashType = "
                + currentItem!!.flashType + ", autoTurnOff Time = "
                + currentItem!!.autoOffTime)
        }

        // currentItem is a copy, so this compares the caller's possibly updated module with the
        // snapshot taken at the last play. For example, after LumosManager.setLevel changes
        // flashType from 3 to 5, the check fails and playback restarts.
        if (currentItem != null) {
            if (currentItem!!.isSameAs(item)) {
                Logger.i(tag, "[Player] them same with current item. ignore")
                return
            }
        }

        // Cancelling both pending messages keeps the previous module's next step and auto-off from
        // firing against the new module.
        handler.removeMessages(typeOn)
        handler.removeMessages(typeOff)

        Logger.i(tag, "[Player] play item, type = " + item.type + ", flashType = "
            + item.flashType + ", autoTurnOff Time = " + item.autoOffTime)

        // start torch.
        if (!torch.isActive()) {
            try {
                torch.start()
            } catch (e: Exception) {
                var error = 2
                if (e.cause is TorchException) {
                    error = 10
                }

                if (listener != null) {
                    listener?.onPlayError(item.type, error)
                }
                // On a failed start the previous currentItem stays and its messages are already
                // cancelled, so its playback is left halted.
                return
            }

        }

        currentIndex = 0
        // copy
        currentItem = FlashModule.copy(item)

        val autoTurnOffDelay = currentItem!!.autoOffTime
        // A value of zero or less, such as the -1 used for the plain torch, schedules no auto-off,
        // so the steps keep looping until the player is given another module or stopped.
        if (autoTurnOffDelay > 0) {
            handler.sendEmptyMessageDelayed(typeOff, autoTurnOffDelay)
        }
        checkFlash()
    }

    fun stop(destroyTorch: Boolean) {
        // When the torch is not active this does nothing, and currentItem and pending messages
        // stay as they are.
        if (torch.isActive()) {
            handler.removeMessages(typeOn)
            handler.removeMessages(typeOff)

            currentIndex = 0
            currentItem = null

            Logger.i(tag, "[Player] stop, distoryTorch = " + destroyTorch + ", torch is init = " + torch.isActive())

            try {
                torch.setActive(false)
            } catch (e: Exception) {
            }

            if (destroyTorch) {
                torch.stop()
            }
        }
    }

    private fun checkFlash() {
        Logger.i(tag, "[Player] check flash object : current flash index = "
            + currentIndex)
        if (currentItem == null) {
            Logger.i(tag, "[Player] check flash object : current object is null, ignore")
            return
        } else {
            val item = currentItem
            val turn = currentItem!!.getTypeAt(currentIndex)
            val delayTime = currentItem!!.getDelayAt(currentIndex)
            Logger.i(tag, "[Player] check flash object : turn = " + turn
                + ", delayTime = " + delayTime)

            // A record type of 1 turns the torch on; every other value turns it off.
            if (turn == 1) {
                turnOnTorch()
            } else {
                turnOffTorch()
            }

            // A zero or negative delay ends the sequence after this step, and so does a failed
            // step whose error handling moved on to another module or stopped.
            if (delayTime > 0 && currentItem === item) {
                handler.sendEmptyMessageDelayed(typeOn, delayTime)
            }
        }
    }

    private fun turnOnTorch() {
        try {
            torch.setActive(true)
        } catch (e: Exception) {
            // Cancelling the messages before the callback lets the listener replace or clear
            // currentItem without a stale step or auto-off firing afterwards.
            if (listener != null && currentItem != null) {
                handler.removeMessages(typeOn)
                handler.removeMessages(typeOff)
                listener?.onPlayError(currentItem!!.type, 2)
            }
        }

    }

    private fun turnOffTorch() {
        try {
            torch.setActive(false)
        } catch (e: Exception) {
            if (listener != null && currentItem != null) {
                handler.removeMessages(typeOn)
                handler.removeMessages(typeOff)
                listener?.onPlayError(currentItem!!.type, 2)
            }
        }

    }

    interface PlayerListener {
        fun onInitFinished(state: Int)

        fun onPlayError(type: Int, error: Int)

        fun onPlayFinished(type: Int)
    }

    companion object
}
