/*
 * Plain JUnit tests, without Robolectric, for two helpers of the firetv package. Debouncer keeps
 * only the latest task per key, and ConsoleBuffer holds the newest bytes up to a fixed capacity.
 */
package co.garrebex.fluttv.service.firetv

import co.garrebex.fluttv.service.firetv.console.ConsoleBuffer
import co.garrebex.fluttv.service.firetv.debound.Debouncer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class AdbHelpersTest {
    @Test
    fun debouncerRunsOnlyTheLastTaskOfAKey() {
        val ran = CopyOnWriteArrayList<String>()
        val debouncer = Debouncer()
        debouncer.debounce("a", { ran.add("a1") }, 100, TimeUnit.MILLISECONDS)
        debouncer.debounce("b", { ran.add("b1") }, 100, TimeUnit.MILLISECONDS)
        debouncer.debounce("a", { ran.add("a2") }, 100, TimeUnit.MILLISECONDS)
        // Half a second covers the 100 ms delay of both keys. a1 never runs because a2 replaced it
        // under the same key.
        Thread.sleep(500)
        assertEquals(setOf("b1", "a2"), ran.toSet())
        // The size check shows that no task ran twice, which the set comparison alone could hide.
        assertEquals(2, ran.size)
        debouncer.shutdown()
    }

    @Test
    fun consoleBufferKeepsTheLatestOutputUpToItsCapacity() {
        val console = ConsoleBuffer(8)
        // append takes an offset and a length, so offset 2 and length 3 keep only abc of xxabc.
        console.append("xxabc".toByteArray(), 2, 3)
        assertEquals("abc", console.update())
        console.append("defgh".toByteArray(), 0, 5)
        assertEquals("abcdefgh", console.update())
        console.append("ij".toByteArray(), 0, 2)
        // Past 8 bytes the oldest bytes drop: abcdefgh plus ij leaves cdefghij.
        assertEquals("cdefghij", console.update())
        console.append("0123456789".toByteArray(), 0, 10)
        // A single write longer than the capacity keeps only its last 8 bytes.
        assertEquals("23456789", console.update())
    }
}
