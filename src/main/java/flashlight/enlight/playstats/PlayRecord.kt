package flashlight.enlight.playstats

/**
 * Plain holder pairing a count with the time it was recorded.
 */
class PlayRecord(val count: Int, val timestamp: Long) {

    companion object
}
