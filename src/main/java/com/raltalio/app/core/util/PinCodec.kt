/*
 * Makes random hex salts, hashes a PIN as SHA-256 over salt, a colon and the PIN, and verifies by
 * rehashing with the stored salt, so the salt must be stored alongside its hash.
 */
package com.raltalio.app.core.util

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * PIN hashing and policy.
 *
 * A valid PIN is 6–8 digits.
 */
object PinCodec {
    const val MIN_PIN_LENGTH = 6
    const val MAX_PIN_LENGTH = 8

    const val POLICY_MESSAGE = "PIN must be 6–8 digits"

    private val secureRandom = SecureRandom()

    fun newSalt(): String {
        val bytes = ByteArray(12)
        secureRandom.nextBytes(bytes)
        // 12 random bytes become a 24-character lowercase hex string.
        return bytes.joinToString(separator = "") { "%02x".format(it) }
    }

    fun hash(pin: String, salt: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(salt.toByteArray(Charsets.UTF_8))
        digest.update(':'.code.toByte())
        digest.update(pin.toByteArray(Charsets.UTF_8))
        return digest.digest().joinToString(separator = "") { "%02x".format(it) }
    }

    fun verify(pin: String, salt: String, expectedHash: String): Boolean {
        val candidate = hash(pin, salt)
        // Compares bytes without stopping at the first difference; letter case must match, and
        // hash always emits lowercase hex.
        return MessageDigest.isEqual(
            candidate.toByteArray(Charsets.UTF_8),
            expectedHash.toByteArray(Charsets.UTF_8),
        )
    }

    /** True when [pin] is all digits and [MIN_PIN_LENGTH]..[MAX_PIN_LENGTH] characters long. */
    fun isValidPin(pin: String): Boolean =
        pin.length in MIN_PIN_LENGTH..MAX_PIN_LENGTH && pin.all { it.isDigit() }
}
