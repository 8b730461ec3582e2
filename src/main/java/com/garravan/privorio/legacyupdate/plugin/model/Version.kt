/*
 * Orders versions by major first, then by minor, and prints them as "major.minor".
 */
package com.garravan.privorio.legacyupdate.plugin.model

data class Version(val major: Int, val minor: Int) : Comparable<Version> {
    override fun compareTo(other: Version): Int {
        if (major == other.major) {
            // When the majors are equal, the minors decide, so 2.3 against 2.5 gives -2.
            return minor - other.minor
        }
        return major - other.major
    }

    override fun toString(): String {
        return "$major.$minor"
    }
}
