/*
 * Checks ControlConfig against a kctrl.dat written to a temp directory. A topic's priority picks a
 * server from the common section, gaps fall back to the client config's server URL, and a
 * directory without the file leaves the config not ready.
 */
package app.report.core

import app.report.ReporterClient
import flashlight.enlight.report.config.ReportManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ControlConfigTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun topicPriorityPicksTheServerOfKctrlDat() {
        // init must come first: it sets up the ReporterClient config whose serverUrl is the
        // expected fallback.
        ReportManager.init(app)
        val defaultServer = ReporterClient.getInstance().config.serverUrl
        val dir = Files.createTempDirectory("kctrl").toFile()
        File(dir, "kctrl.dat").writeText(
            "; reports go to this machine\n[common]\nproduct = x\nserver2 = http://127.0.0.1:1/two/\n" +
                "server3=http://127.0.0.1:1/three/\n\n[enlight_rating]\npriority=3\n[enlight_qrcode]\npriority=5\n"
        )
        val control = ControlConfig(app, dir.path)
        assertEquals("http://127.0.0.1:1/three/", control.getServerFor("enlight_rating", false))
        assertEquals("http://127.0.0.1:1/two/", control.getServerFor("enlight_mainpage", true))
        // A priority without its server, and a value that is no number, fall back to the defaults.
        assertEquals(defaultServer, control.getServerFor("enlight_qrcode", false))
        // "product = x" does not parse as an int, so product keeps 0.
        assertEquals(0, control.product)

        val none = ControlConfig(app, Files.createTempDirectory("none").toFile().path)
        assertFalse(none.ready)
        assertEquals(defaultServer, none.getServerFor("enlight_rating", false))
    }
}
