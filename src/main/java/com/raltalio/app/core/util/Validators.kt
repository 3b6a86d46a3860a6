package com.raltalio.app.core.util

/**
 * Clean-up and checks for typed names, phones and BINs. Phones are Bangladeshi mobile numbers,
 * kept as 11 digits "01XXXXXXXXX".
 */
object Validators {
    private val whitespace = Regex("\\s+")
    private val mobile = Regex("01[0-9]{9}")

    /** Trims and collapses inner whitespace to single spaces: "  Rafiq   Traders " -> "Rafiq Traders". */
    fun cleanName(value: String): String = value.trim().replace(whitespace, " ")

    /** Digits only, with a leading 880 country code dropped: "+880 1711-111111" -> "01711111111". */
    fun normalizedPhone(value: String): String {
        val digits = value.filter { it in '0'..'9' }
        return if (digits.length == 13 && digits.startsWith("880")) digits.drop(2) else digits
    }

    fun isValidPhone(value: String): Boolean = mobile.matches(normalizedPhone(value))

    /** A BIN is optional; when given it is 9 to 13 digits. */
    fun isValidBin(value: String): Boolean {
        val bin = value.trim()
        return bin.isEmpty() || (bin.length in 9..13 && bin.all { it in '0'..'9' })
    }
}
