/*
 * Checks two Roku rules directly, without the Dart harness. The first is getRokuKey's table from
 * Command to Roku key name, where commands without a key give an empty string. The second is
 * checkSpecialDevice, which answers true for DIAL devices from certain makers and otherwise
 * answers false and adds the device to the repository's list.
 */
package co.garrebex.fluttv.service.roku

import co.garrebex.fluttv.service.Command
import co.garrebex.fluttv.service.Device
import com.connectsdk.device.ConnectableDevice
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tvnetwork.Tv

@RunWith(RobolectricTestRunner::class)
class RokuRulesTest {
    @Test
    fun getRokuKeyNamesTheMappedKeysAndNothingElse() {
        // PLAY_PAUSE maps to Play, while NONE, KEY_RED and PLAY have no Roku key and map to an
        // empty string.
        val expected = mapOf(
            Command.LEFT to "Left", Command.OK to "Select", Command.HOME to "Home", Command.PLAY_PAUSE to "Play",
            Command.SEEK_BACKWARD to "Rev", Command.SEEK_FORWARD to "Fwd", Command.INSTANT_REPLAY to "InstantReplay",
            Command.OPTION to "Info", Command.MUTE to "VolumeMute", Command.POWER to "PowerOff",
            Command.BACKSPACE to "Backspace", Command.SEARCH to "Search", Command.NONE to "", Command.KEY_RED to "",
            Command.PLAY to ""
        )
        // The command name is the assertion message, so a failure names the command that broke.
        expected.forEach { (command, key) -> assertEquals(command.name, key, RokuRepositoryKt.getRokuKey(command)) }
    }

    @Test
    fun specialDialDevicesStayOutOfTheDeviceList() {
        // The repository only needs an emitter to be built; this one comes from an Observable
        // subscribed with no handlers.
        lateinit var emitter: ObservableEmitter<Pair<Device, Throwable?>>
        Observable.create<Pair<Device, Throwable?>> { emitter = it }.subscribe()
        val listDevice = mutableListOf<ConnectableDevice>()
        val repository = RokuRepository(emitter, listDevice)
        fun device(service: String, manufacturer: String) = ConnectableDevice(Tv(JSONObject(
            """{"id":"$manufacturer","name":"TV","service":"$service","manufacturer":"$manufacturer","address":"127.0.0.9"}""")))

        // DIAL devices from these three makers count as special.
        for (maker in listOf("Garralia", "Google Inc.", "Samsung Electronics")) {
            assertTrue(maker, repository.checkSpecialDevice(device("DIALService", maker)))
        }
        // A DIAL device from another maker and a Roku-service device from Samsung are not special.
        // Both end up in listDevice, in the order they were checked, while the special ones do
        // not.
        val sony = device("DIALService", "Sony")
        val roku = device("RokuService", "Samsung")
        assertFalse(repository.checkSpecialDevice(sony))
        assertFalse(repository.checkSpecialDevice(roku))
        assertEquals(listOf(sony, roku), listDevice)
    }
}
