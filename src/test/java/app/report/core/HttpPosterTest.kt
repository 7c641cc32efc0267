/*
 * Tests the answer parser and the whole post path of HttpPoster. Parsing wants a [common] line
 * followed by result and time. Posts go to a local collector and to a server whose answer lacks
 * that line; only a checksum-valid packet to the collector, answered with result 1, reaches
 * onSent.
 */
package app.report.core

import collector.CollectorServer
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

@RunWith(RobolectricTestRunner::class)
class HttpPosterTest {

    private fun parse(answer: String) = HttpPoster.PostResult.parse(answer)

    @Test
    fun parseReadsCommonResultAndTime() {
        val ok = parse("[common]\r\nresult=1\r\ntime=1700000000\r\n")
        assertEquals(1, ok.result)
        assertEquals(1700000000L, ok.time)
        // An empty answer, a wrong section name and a missing time key all give null.
        assertNull(parse(""))
        assertNull(parse("[other]\r\nresult=1\r\ntime=1"))
        assertNull(parse("[common]\r\nresult=1\r\nwhen=1"))
        // Too few lines give a zeroed result, and a bad number stays 0: both are failures.
        assertEquals(0, parse("[common]\r\nresult=1").result)
        assertEquals(0, parse("[common]\r\nresult=one\r\ntime=5").result)
        assertEquals(5L, parse("[common]\r\nresult=one\r\ntime=5").time)
    }

    /** A packet with a right header: length of the whole, CRC32 of what follows the 10 bytes. */
    private fun packet(vararg body: Byte): ByteArray {
        val crc = CRC32().apply { update(body) }
        // The header is little-endian: a 2-byte total length, two single bytes, a short and the
        // CRC as an int; three body bytes give length 13.
        return ByteBuffer.allocate(10 + body.size).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((10 + body.size).toShort()).put(1).put(1).putShort(1).putInt(crc.value.toInt()).put(body).array()
    }

    /** "sent at T" or "failed". */
    private fun post(data: ByteArray, url: String): String {
        // The callback comes from another thread, so the latch holds the caller until one outcome
        // is set. After 30 s without one, the empty string comes back.
        val done = CountDownLatch(1)
        var outcome = ""
        val record = ReportRecord().apply { setData(data) }
        HttpPoster().post(record, url, object : PosterCallbacks.Callback {
            override fun onSent(time: Long, record: ReportRecord) { outcome = "sent at $time"; done.countDown() }
            override fun onFailed(record: ReportRecord) { outcome = "failed"; done.countDown() }
        })
        done.await(30, TimeUnit.SECONDS)
        return outcome
    }

    @Test
    fun onlyResultOneOfAWellFormedAnswerCountsAsSent() {
        // Port 0 lets each server take a free port, which is read back for the URLs.
        val collector = CollectorServer(0).start()
        val malformed = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        malformed.createContext("/") { exchange ->
            val answer = "result=1\r\ntime=5\r\nok".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        malformed.start()
        try {
            val collectorUrl = "http://127.0.0.1:${collector.port}/c/"
            // Seconds, the unit the sent time is compared in.
            val before = System.currentTimeMillis() / 1000
            val sent = post(packet(1, 2, 3), collectorUrl)
            val time = sent.removePrefix("sent at ").toLong()
            assertTrue(sent, time >= before)
            // Byte 12 lies in the body, so the header's CRC no longer matches.
            val bad = packet(1, 2, 3).also { it[12] = 9 }
            assertEquals("failed", post(bad, collectorUrl))
            assertEquals("failed", post(packet(1, 2, 3), "http://127.0.0.1:${malformed.address.port}/"))
            // The collector holds just the one good packet.
            assertEquals(1, collector.packets.size)
        } finally {
            collector.stop()
            malformed.stop(0)
        }
    }
}
