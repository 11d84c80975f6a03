// Replacement for the Hasher library (not served by the registry): a digest of a text as lowercase
// hex, through java.security.MessageDigest.
package com.himanshurawat.hasher

import java.security.MessageDigest

object Hasher {

    /** The digest of [text]'s UTF-8 bytes; a null text (e.g. no ANDROID_ID) hashes as "". */
    @JvmStatic
    fun hash(text: String?, type: HashType): String {
        val digest = MessageDigest.getInstance(type.algorithm)
            .digest((text ?: "").toByteArray(Charsets.UTF_8))
        val hex = StringBuilder(digest.size * 2)
        for (b in digest) {
            val v = b.toInt() and 0xff
            hex.append(HEX[v ushr 4]).append(HEX[v and 0x0f])
        }
        return hex.toString()
    }

    private val HEX = "0123456789abcdef".toCharArray()
}
