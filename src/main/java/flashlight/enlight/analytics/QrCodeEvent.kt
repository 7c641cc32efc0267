/*
 * Reports QR scan steps as action and source codes: start is (1, 0), success (2, 1), failure (2,
 * 2) and cancel (3, 2), each sent from a new instance.
 */
package flashlight.enlight.analytics

import flashlight.enlight.report.core.ReportBase

class QrCodeEvent(private var action: Int, private var source: Int) : ReportBase() {

    companion object {
        fun logScanSuccess() {
            QrCodeEvent(2, 1).send()
        }

        fun logScanFailure() {
            QrCodeEvent(2, 2).send()
        }

        fun logScanCancel() {
            QrCodeEvent(3, 2).send()
        }

        fun logScanStart() {
            QrCodeEvent(1, 0).send()
        }
    }

    override fun getEventName(): String {
        return "enlight_qrcode"
    }

    /**
     * Both codes go out as decimal strings.
     */
    override fun buildExtras(): Map<String, String> {
        val extras = HashMap<String, String>()
        extras.put("action", "" + action)
        extras.put("source", "" + source)
        return extras
    }

}
