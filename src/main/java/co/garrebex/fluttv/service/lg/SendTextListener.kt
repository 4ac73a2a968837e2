/*
 * Text-input status listener whose success and error callbacks both do nothing, so status updates
 * and failures from a text send go unhandled.
 */
package co.garrebex.fluttv.service.lg

import com.connectsdk.core.TextInputStatusInfo
import com.connectsdk.service.capability.TextInputControl
import com.connectsdk.service.command.ServiceCommandError

class SendTextListener : TextInputControl.TextInputStatusListener {

    override fun onError(e: ServiceCommandError?) = Unit

    override fun onSuccess(textInputStatusInfo: TextInputStatusInfo?) = Unit
}
