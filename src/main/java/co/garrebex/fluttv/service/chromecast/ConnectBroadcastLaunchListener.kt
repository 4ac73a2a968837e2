/*
 * Follows a cast web app launch through three stages: launch, connect to the returned session,
 * then send the page URL to it as a message. Each stage's failure is logged and reported to
 * Flutter as a `WebAppState` with `hasError` set. Only after a successful connect does the
 * listener write to the repository: it stores `deviceWebAppSession`, tells Flutter the app
 * launched, and sets `isLaunched`. The message is sent after these writes.
 */
package co.garrebex.fluttv.service.chromecast

import android.util.Log
import co.garrebex.fluttv.plugins.Community
import com.connectsdk.service.capability.listeners.ResponseListener
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.sessions.WebAppSession
import org.json.JSONObject

class ConnectBroadcastLaunchListener(
    private val repository: ChromeCastRepository,
    private val url: String
) : WebAppSession.LaunchListener {
    /**
     * The launch itself failed and there is no session, so Flutter gets launched=false and
     * hasError=true, and no repository field is changed. When `flutterApi` is null the failure is
     * only logged.
     */
    override fun onError(error: ServiceCommandError?) {
        Log.e("ChromeCastRepository", "Error connecting to web app | error = $error")
        repository.flutterApi?.notifyWebAppState(Community.WebAppState().also {
            it.launched = false
            it.hasError = true
        }) {
            Log.i("ChromeCastRepository", "received reply notifyWebAppState")
        }
    }

    override fun onSuccess(webAppSession: WebAppSession?) {
        // A null session passed to a successful launch is dropped by the safe call: no connect
        // happens and Flutter is not notified.
        webAppSession?.connect(object : ResponseListener<Any?> {
            // Launch succeeded but the session could not be connected, so it is neither stored nor
            // marked launched and Flutter receives the same state as a launch failure.
            override fun onError(error: ServiceCommandError?) {
                Log.e(
                    "ChromeCastRepository",
                    "Error connecting to web session | error = $error"
                )
                repository.flutterApi?.notifyWebAppState(Community.WebAppState().also {
                    it.launched = false
                    it.hasError = true
                }) {
                    Log.i("ChromeCastRepository", "received reply notifyWebAppState")
                }
            }

            override fun onSuccess(`object`: Any?) {
                // The session must be stored before the send below, because `sendMessage` is
                // called on `repository.deviceWebAppSession` rather than on the local parameter.
                repository.deviceWebAppSession = webAppSession
                // Flutter is told launched=true before the message is sent, so a later send
                // failure arrives as a second state update.
                repository.flutterApi?.notifyWebAppState(Community.WebAppState().also {
                    it.launched = true
                    it.hasError = false
                }) {
                    Log.i("ChromeCastRepository", "received reply notifyWebAppState")
                }
                repository.isLaunched = true
                // Message body, for example {"type":"iframe","url":"<url>"}. A send failure is
                // reported to Flutter as an error of the launched web app; isLaunched stays true.
                val jsonObject = JSONObject()
                jsonObject.put("type", "iframe")
                jsonObject.put("url", url)
                // The payload goes as a string built by `JSONObject.toString()`, which escapes the
                // URL as a JSON string value.
                repository.deviceWebAppSession?.sendMessage(jsonObject.toString(), object :
                    ResponseListener<Any?> {
                        override fun onError(error: ServiceCommandError?) {
                            Log.e(
                                "ChromeCastRepository",
                                "Error sendMessage | error = $error"
                            )
                            repository.flutterApi?.notifyWebAppState(Community.WebAppState().also {
                                it.launched = true
                                it.hasError = true
                            }) {
                                Log.i("ChromeCastRepository", "received reply notifyWebAppState")
                            }
                        }

                        // A successful send is only logged; Flutter hears nothing further after
                        // the launched state.
                        override fun onSuccess(`object`: Any?) {
                            Log.d("ChromeCastRepository", "Success sendMessage")
                        }
                    })
            }
        })
    }
}
