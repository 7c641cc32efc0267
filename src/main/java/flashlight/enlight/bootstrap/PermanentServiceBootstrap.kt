/*
 * Adds a start of PermanentService to the shared startup, done only from the main process;
 * construction reaches initSdks from both init blocks.
 */
package flashlight.enlight.bootstrap

import cmcm.permanentservice.service.PermanentService
import flashlight.enlight.LumosApplication
import l.commonutils.process.ProcessChecker

class PermanentServiceBootstrap : AppBootstrap() {

    init {
        initSdks()
    }

    override fun initSdks() {
        super.initSdks()
        if (!ProcessChecker.isMainProcess()) return
        PermanentService.startService(LumosApplication.getApplication())
    }
}
