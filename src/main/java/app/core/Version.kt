/*
 * Orders major.minor.patch versions by packing them into one BigInteger, while equality and
 * hashing use the same three numbers and ignore the suffix.
 */
package app.core

class Version(
    val major: Int, val minor: Int, val patch: Int, val suffix: String
) : Comparable<Version> {
    /**
     * Computed once, on first comparison: 1.2.3 packs to (1 shl 54) or (2 shl 27) or 3, so major
     * outranks minor, which outranks patch.
     */
    private val bigInteger = lazy {
        major.toBigInteger() shl 54 or
            (minor.toBigInteger() shl 27) or
            patch.toBigInteger()
    }
    
    override fun compareTo(other: Version) =
        bigInteger.value.compareTo(other.bigInteger.value)
    
    override fun equals(other: Any?) =
        other is Version && major == other.major &&
            minor == other.minor && patch == other.patch
    
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }
    
    /**
     * Gives for example 1.2.3-beta, or just 1.2.3 when the suffix is blank.
     */
    override fun toString() = "$major.$minor.$patch" +
        if (suffix.isNotBlank()) "-$suffix" else ""
    
    companion object {
        @JvmField
        val DEFAULT: Version

        init {
            Version(0, 0, 0, "")
            DEFAULT = Version(0, 1, 0, "")
            Version(1, 0, 0, "")
        }
    }
}
