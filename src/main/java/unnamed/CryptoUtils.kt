package unnamed

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the access token the server sends: Base64 of AES/CBC/PKCS5Padding with the key and IV
 * both sides share.
 */
object CryptoUtils {

    private val KEY = "jalmetro-call-k1".toByteArray(Charsets.US_ASCII)
    private val IV = "jalmetro-call-iv".toByteArray(Charsets.US_ASCII)

    /** The plain token, or null when the text can't be decrypted. */
    @JvmStatic
    fun decrypt(encrypted: String): String? = try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY, "AES"), IvParameterSpec(IV))
        String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
