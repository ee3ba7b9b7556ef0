/*
 * A predicate that is true when a trimmed line starts with ExcludedApplications or
 * IncludedApplications, ignoring case.
 */
package com.miderio.ucshield.tunnel

val isSplitAppsLine: (String) -> Boolean = {
    it.trim().startsWith("ExcludedApplications", ignoreCase = true) ||
    it.trim().startsWith("IncludedApplications", ignoreCase = true)
}
