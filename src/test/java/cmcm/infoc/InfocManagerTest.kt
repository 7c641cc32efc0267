/*
 * Encodes two records of the enlight_qrcode table in one packet and reads its 10-byte
 * little-endian header back against the client config. It then checks that encodeRecord throws for
 * an unknown topic and for a record missing a table field.
 */
package cmcm.infoc

import app.report.ReporterClient
import flashlight.enlight.report.config.ReportManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32

@RunWith(RobolectricTestRunner::class)
class InfocManagerTest {

    @Test
    fun headerHoldsLengthRecordCountAndChecksumOfAllRecords() {
        ReportManager.init(RuntimeEnvironment.getApplication())
        val config = ReporterClient.getInstance().config
        val infoc = InfocManager.getInstance()
        // data is null, so the records come from the list.
        val packet = infoc.encodeRecord("enlight_qrcode", null, listOf("action=1&source=2", "action=3&source=2"), config.publicData)
        val header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(packet.size, header.getShort(0).toInt())
        assertEquals(config.protocolVersion, header.get(2).toInt())
        assertEquals(config.clientType, header.get(3).toInt())
        assertEquals(3, header.getShort(4).toInt())
        // The CRC covers every byte after the header.
        assertEquals(CRC32().apply { update(packet, 10, packet.size - 10) }.value.toInt(), header.getInt(6))
        // the last record: table 7, action 3, source 2
        assertEquals(listOf<Byte>(7, 0, 3, 2), packet.takeLast(4))

        assertThrows(RuntimeException::class.java) { infoc.encodeRecord("no_such_table", "a=1", null, config.publicData) }
        // "action=1" lacks source, which the table's records carry.
        assertThrows(RuntimeException::class.java) { infoc.encodeRecord("enlight_qrcode", "action=1", null, config.publicData) }
    }
}
