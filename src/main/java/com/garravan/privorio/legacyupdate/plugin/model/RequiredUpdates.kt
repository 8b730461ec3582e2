/*
 * Holds a fixed firmware update path in which each entry pairs an installed major.minor version
 * with the download for the next step, up to requiredVersion 1.13. Callers pass version strings
 * such as "1.10.4". Only major and minor are used; the third part must be present but is ignored.
 * calculateRemainingUpdates counts the steps left, and findUpdate returns the entry for the next
 * step.
 */
package com.garravan.privorio.legacyupdate.plugin.model

internal object RequiredUpdates : ArrayList<Update>() {
    val requiredVersion = Version(1, 13)

    init {
        addUpdate(
            Version(1, 9),
            "https://firmware-storage.example/blobcontainer/P30x_SW_1_10.keb"
        )
        addUpdate(
            Version(1, 10),
            "https://firmware-storage.example/blobcontainer/P30x_SW_1_11.keb"
        )
        addUpdate(
            Version(1, 11),
            "https://firmware-storage.example/blobcontainer/P30x_SW_1_12_1.keb"
        )
        addUpdate(
            Version(1, 12),
            "https://firmware-storage.example/blobcontainer/P30x_SW_1_13.keb"
        )
    }

    private fun addUpdate(version: Version, url: String): Boolean {
        return add(Update(version, url))
    }

    private fun findIndex(versionNumber: String): Int? {
        val index = indexOfFirst { update -> update.version == parseVersion(versionNumber) }
        // Given versionNumber does not result in an update
        return if (index == -1) null else index
    }

    private fun parseToNumber(versionNumber: String, group: Int): Int {
        // Takes the first "digits.digits.digits" match in the string: group 1 is the major number
        // and group 2 the minor. A string such as "1.10" does not match and throws.
        Regex("(\\d+)\\.(\\d+)\\.\\d+").find(versionNumber)?.let {
            return it.groupValues.getOrNull(group)?.toInt()
                ?: throw Exception("Could not parse Version")
            // Not a Version Type "1.2.3"
        }
        throw Exception("Could not parse Version")
    }

    private fun parseVersion(version: String): Version {
        return Version(
            parseToNumber(version, 1),
            parseToNumber(version, 2)
        )
    }

    /**
     * For example, "1.10.4" finds Version(1, 10) at index 1 and gives 13 - 10 = 3. An unlisted
     * version at or above 1.13 gives 0, and one below it, such as "1.8.0", throws.
     */
    fun calculateRemainingUpdates(version: String): Int {
        val index = findIndex(version)
        return if (index == null) {
            // If the index can not be found, maybe the privorio is too old for proper update path.
            if (parseVersion(version) < requiredVersion) {
                throw Exception("Update not possible for version $version")
            }
            0
        } else {
            requiredVersion.minor - get(index).version.minor
        }
    }

    fun findUpdate(version: String): Update? {
        val index = findIndex(version)
        return if (index != null) get(index).let {
            // Only the storage host prefix is replaced; without the property the URL stays as
            // listed.
            it.copy(downloadUrl = it.downloadUrl.replace(STORAGE, System.getProperty("firmware.storage", STORAGE)))
        } else null
    }

    // The firmware host of the update path; a run may name another with the system property firmware.storage.
    private const val STORAGE = "https://firmware-storage.example"
}
