/*
 * Derives salted PBKDF2-HMAC-SHA256 hashes for passwords, checks a password against such a stored
 * string, and digests a device id with plain SHA-256, all Base64-encoded. hash and matches share
 * derive and the colon-separated layout; matches reads the iteration count from the stored string,
 * so older hashes still verify if ITERATIONS changes.
 */
package fr.torrevo.ia.zenith.horizon.app.util

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Mots de passe des conversations privées : PBKDF2 salé, stocké sous la forme
 * "pbkdf2:iterations:sel:hash" ; deviceHash identifie l'appareil sans stocker son identifiant.
 */
object PasswordHasher {
    private const val ITERATIONS = 10_000
    private const val KEY_BITS = 256

    fun hash(password: String): String {
        // Each call draws a new 16-byte salt, so hashing one password twice gives two different
        // strings; compare with matches, not string equality.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return listOf(
            "pbkdf2",
            ITERATIONS.toString(),
            encode(salt),
            encode(derive(password, salt, ITERATIONS))
        ).joinToString(":")
    }

    /** False for a null or malformed hash. */
    fun matches(password: String, hash: String?): Boolean {
        val parts = hash?.split(":") ?: return false
        if (parts.size != 4 || parts[0] != "pbkdf2") return false
        val iterations = parts[1].toIntOrNull() ?: return false
        val expected = runCatching { decode(parts[3]) }.getOrNull() ?: return false
        val salt = runCatching { decode(parts[2]) }.getOrNull() ?: return false
        // Re-derives with the stored salt and iteration count, then compares the bytes with
        // MessageDigest.isEqual.
        return MessageDigest.isEqual(derive(password, salt, iterations), expected)
    }

    /**
     * Unsalted, so one device id always gives the same string, which can be compared directly with
     * a stored value.
     */
    fun deviceHash(deviceId: String): String =
        encode(MessageDigest.getInstance("SHA-256").digest(deviceId.toByteArray(Charsets.UTF_8)))

    private fun derive(password: String, salt: ByteArray, iterations: Int): ByteArray {
        val spec = PBEKeySpec(password.toCharArray(), salt, iterations, KEY_BITS)
        return try {
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        } finally {
            // Wipes the spec's copy of the password characters even when key generation throws.
            spec.clearPassword()
        }
    }

    private fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
    private fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
}
