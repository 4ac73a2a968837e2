package co.garrebex.fluttv.service.garralia

import android.util.Log
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends one key press as a PUT whose KEYLIST array holds three single-key objects: CODESET, CODE,
 * ACTION, in that order. Connection errors propagate to the caller.
 */
internal fun sendCommand(codeSet: String, code: String, action: String) {
    // The TV's key_command address is the setting garralia.keyCommandUrl, by default the one given.
    val url = URL(System.getProperty("garralia.keyCommandUrl", "https://192.168.0.135:7345/key_command"))
    val con = url.openConnection() as HttpURLConnection
    con.requestMethod = "PUT"
    con.doOutput = true

    con.setRequestProperty("Content-Type", "application/json; utf-8")

    val array = JSONArray()
    val keylist = JSONObject()

    val codeset = JSONObject()
    codeset.put("CODESET", codeSet)

    val codeObj = JSONObject()
    codeObj.put("CODE", code)

    val actionObj = JSONObject()
    actionObj.put("ACTION", action)

    array.put(codeset)
    array.put(codeObj)
    array.put(actionObj)

    keylist.put("KEYLIST", array)


    val writer = DataOutputStream(con.outputStream)
    // The JSON text is written as it is, as the Content-Type says; the stream is closed even if
    // the write fails.
    try {
        writer.writeBytes(keylist.toString())
        writer.flush()
    } finally {
        writer.close()
    }

    // Reading responseCode waits for the server's answer; the result is only logged.
    val responseCode = con.responseCode
    Log.e("GarraliaRepository", "sendHTTP: responseCode: $responseCode")
    con.disconnect()
}
