// Replacement for the Hasher library (not served by the registry): the digest kinds the app asks for.
package com.himanshurawat.hasher

enum class HashType(val algorithm: String) {
    MD5("MD5")
}
