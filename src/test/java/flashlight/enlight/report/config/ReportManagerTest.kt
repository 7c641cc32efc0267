/*
 * Sends report events through the app's own path and checks them at both ends: the binary packets
 * a local CollectorServer receives, and the lines written under the Firebase tag in the log.
 * startCollector is called after ReportManager.init and writes kctrl.dat with the running server's
 * port. decode reads each packet back using the table ids in the kfmt.dat asset and the field
 * types that InfocManager holds for each table. The last part stops the server, finds the unsent
 * record in the cache dir, restarts the server and flushes, expecting the record to arrive and its
 * file to go.
 */
package flashlight.enlight.report.config

import app.report.Flusher
import app.report.ReporterClient
import cmcm.infoc.InfocManager
import collector.CollectorServer
import com.google.firebase.analytics.FirebaseAnalytics
import flashlight.enlight.analytics.FlashActiveEvent
import flashlight.enlight.analytics.MainPageReport
import info.commonutils.StorageUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Events built and sent as the app sends them reach the collector stand-in on loopback, which
 * kctrl.dat points at, and the Firebase stand-in's log.
 */
@RunWith(RobolectricTestRunner::class)
class ReportManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private var collector: CollectorServer? = null

    private val zone = TimeZone.getDefault()

    @After
    fun stopCollector() {
        collector?.stop()
        TimeZone.setDefault(zone)
    }

    /** kctrl.dat is read from the files dir of the reporter's context (the app that created it). */
    private fun startCollector(): CollectorServer {
        val server = CollectorServer(0).start()
        val filesDir = StorageUtils.getFilesDirPath(ReporterClient.getInstance().context)
        // The URL uses the port the started server reports, so any free port works. writeText
        // overwrites the file, so a restart points the reporter at the new port.
        File(filesDir, "kctrl.dat").writeText("[common]\nserver2=http://127.0.0.1:${server.port}/c/\n")
        collector = server
        return server
    }

    /**
     * Sending happens off the test thread, so this polls value every 50 ms until it is non-null,
     * for at most 20 s. A timeout fails with "no <what>".
     */
    private fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $what")
    }

    /** Reads a packet's records by the tables of kfmt.dat: (table, values) each. */
    private fun decode(packet: ByteArray): List<Pair<String, Map<String, Any>>> {
        // Each kfmt.dat line begins with name:id before its first space. The map goes from id to
        // table name, so a line starting "t:7" maps 7 to "t".
        val names = app.assets.open("kfmt.dat").bufferedReader().readLines()
            .associate { line -> line.substringBefore(' ').split(':').let { it[1].toInt() to it[0] } }
        val buf = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN)
        // The first ten bytes are skipped. Each record is then a little-endian short table id
        // followed by that table's fields in declared order.
        buf.position(10)
        val records = ArrayList<Pair<String, Map<String, Any>>>()
        while (buf.hasRemaining()) {
            // getValue throws for an id that kfmt.dat lacks, which fails the test instead of
            // skipping the data.
            val name = names.getValue(buf.short.toInt())
            // byte, short, int and int64 are read at their sizes. Any other type is read as a
            // string: a short length, then that many bytes, each XORed with 0x88 before UTF-8
            // decoding.
            records += name to InfocManager.getInstance().getTable(name).fields.associate { field ->
                field.name to when (field.type) {
                    "byte" -> buf.get().toInt()
                    "short" -> buf.short.toInt()
                    "int" -> buf.int
                    "int64" -> buf.long
                    else -> ByteArray(buf.short.toInt()).also { buf.get(it) }
                        .map { (it.toInt() xor 0x88).toByte() }.toByteArray().decodeToString()
                }
            }
        }
        return records
    }

    /**
     * Takes the first packet whose last record is the wanted table and contains at least the given
     * values. It returns null until such a packet arrives, which await keeps retrying.
     */
    private fun received(table: String, values: Map<String, Any>): List<Pair<String, Map<String, Any>>>? =
        collector!!.packets.map(::decode).firstOrNull { it.last().first == table && it.last().second.entries.containsAll(values.entries) }

    /**
     * Matches the event name followed by a space, so a name that is a prefix of another event name
     * does not match.
     */
    private fun firebaseLine(event: String) =
        ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }.firstOrNull { it.startsWith("$event ") }

    /**
     * Lists the files kept under report/<topic> in the reporter's cache dir. The list is empty
     * when that dir does not exist.
     */
    private fun keptFiles(topic: String) =
        File(StorageUtils.getCacheDirPath(ReporterClient.getInstance().context), "report/$topic").listFiles()?.toList().orEmpty()

    @Test
    fun eventsReachCollectorAndFirebase_failedRecordIsSentAtNextFlush() {
        ReportManager.init(app)
        startCollector()
        // A zone one hour east of UTC whose summer time falls half a year from now.
        val summer = (Calendar.getInstance().get(Calendar.MONTH) + 6) % 12
        // Summer time starts and ends within that one month, from day 1 to day 28, so the current
        // instant gets the plain +1 h.
        TimeZone.setDefault(SimpleTimeZone(3_600_000, "Test", summer, 1, 0, 0, summer, 28, 0, 0))

        // The four arguments come back below as action 1, item 6, mode 0 and item_id 3.
        MainPageReport(1, 6, 0, 3.toShort()).send()
        FlashActiveEvent.recordStateChange(1)

        val page = await("main page packet") { received("enlight_mainpage", mapOf("action" to 1)) }
        assertEquals(mapOf("action" to 1, "item" to 6, "mode" to 0, "item_id" to 3), page[1].second)
        // Record 0 of the packet is the shared enlight_public record and record 1 is the event
        // itself.
        assertEquals("enlight_public", page[0].first)
        assertEquals(app.packageName, page[0].second["pkg_name"])
        assertEquals(10041093, page[0].second["ver"])
        // The local wall-clock time in seconds, with no summer hour out of season.
        val local = (System.currentTimeMillis() + 3_600_000) / 1000
        // A 60 s margin allows for the time between sending and this check.
        assertTrue(Math.abs(local - page[0].second["event_time"] as Long) < 60)
        val active = await("flash active packet") { received("enlight_flash_active", mapOf("action" to 1, "item" to 1)) }
        assertEquals(0L, active[1].second["duration"])

        val pageLine = await("main page in the Firebase log") { firebaseLine("enlight_mainpage") }
        // Each Firebase entry reads name=value:Type, with the type taken from the table's field.
        for (value in listOf("action=1:Byte", "item=6:Byte", "item_id=3:Short", "ver=10041093:Integer", "pkg_name=${app.packageName}:String")) {
            assertTrue(pageLine, pageLine.contains(" $value"))
        }
        val activeLine = await("flash active in the Firebase log") { firebaseLine("enlight_flash_active") }
        assertTrue(activeLine, activeLine.contains(" duration=0:Long"))

        // The collector is down: the record is kept under the cache dir.
        collector!!.stop()
        // This gives action 2, item 1. With the collector down the send fails and the record is
        // kept.
        FlashActiveEvent.reportDuration(1)
        // Kept files are decoded until one holds that record. A file that fails to decode counts
        // as not found, and the search is polled again.
        val kept = await("kept record") {
            keptFiles("enlight_flash_active").firstOrNull { file ->
                runCatching { decode(file.readBytes()).last().second }.getOrNull()
                    ?.let { it["action"] == 2 && it["item"] == 1 } == true
            }
        }

        // Back up, a flush sends it.
        startCollector()
        (ReporterClient.getInstance().reporter as Flusher).flush()
        // After the flush the kept record reaches the restarted collector.
        val sent = await("kept record at the collector") { received("enlight_flash_active", mapOf("action" to 2, "item" to 1)) }
        assertTrue((sent[1].second["duration"] as Long) >= 0L)
        // The file found earlier is gone once its record was sent.
        assertTrue(!kept.exists())
    }
}
