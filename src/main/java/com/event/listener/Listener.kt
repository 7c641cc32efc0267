/*
 * Callback pair that receives a PromoteData on start and stop.
 */
package com.event.listener

import l.commonutils.promote.PromoteData

interface Listener {

    fun onStart(promoteData: PromoteData)

    fun onStop(promoteData: PromoteData)

}
