package flashlight.enlight.playstats

/**
 * One step of a flash pattern: its type (1 turns the torch on, 2 off) and the delay in
 * milliseconds before the next step.
 */
class PlayRecord(val type: Int, val delay: Long) {

    companion object
}
