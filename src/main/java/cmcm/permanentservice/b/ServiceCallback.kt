/*
 * Work that PermanentService runs at most once a day.
 */
package cmcm.permanentservice.b

interface ServiceCallback {

    fun execute()
}
