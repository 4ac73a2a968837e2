package co.garrebex.fluttv.service.firetv

import co.garrebex.fluttv.service.firetv.adblib.AndroidBase64
import com.tananaev.adblib.AdbCrypto
import java.io.File

/**
 * The app's ADB key pair, kept as the files adbkey and adbkey.pub in a folder.
 */
object AdbUtils {
    private const val PRIVATE_KEY = "adbkey"
    private const val PUBLIC_KEY = "adbkey.pub"

    /** The key pair kept in the folder; null when there is none or it cannot be read. */
    fun readCryptoConfig(dir: File): AdbCrypto? {
        val privateKey = File(dir, PRIVATE_KEY)
        val publicKey = File(dir, PUBLIC_KEY)
        if (!privateKey.exists() || !publicKey.exists()) {
            return null
        }
        return try {
            AdbCrypto.loadAdbKeyPair(AndroidBase64(), privateKey, publicKey)
        } catch (e: Exception) {
            null
        }
    }

    /** Makes a new key pair and keeps it in the folder. */
    fun writeNewCryptoConfig(dir: File): AdbCrypto {
        val crypto = AdbCrypto.generateAdbKeyPair(AndroidBase64())
        crypto.saveAdbKeyPair(File(dir, PRIVATE_KEY), File(dir, PUBLIC_KEY))
        return crypto
    }
}
