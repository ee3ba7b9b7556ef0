package com.miderio.ucshield.tunnel

import android.util.Log

object IpRangeSplitter {
    private const val TAG = "IpRangeSplitter"

    // DNS servers that are never excluded from the tunnel
    val PROTECTED_DNS_IPS = setOf(
        "1.1.1.1", "1.0.0.1",           // Cloudflare
        "8.8.8.8", "8.8.4.4",           // Google
        "94.140.14.14", "94.140.15.15"  // AdGuard
    )

    /**
     * Parsed once when the object is first used, so membership checks below compare numbers, not
     * strings.
     */
    private val PROTECTED_DNS_LONGS = PROTECTED_DNS_IPS.map { ipToLong(it) }.toSet()

    /**
     * Converts an IPv4 string address (e.g. "192.168.1.1") to a 32-bit Long.
     */
    fun ipToLong(ipStr: String): Long {
        val parts = ipStr.trim().split(".")
        // Malformed input yields 0L, which callers cannot tell apart from 0.0.0.0.
        if (parts.size != 4) return 0L
        var result = 0L
        for (p in parts) {
            val num = p.toLongOrNull() ?: return 0L
            // Octets are masked to 8 bits rather than range-checked.
            result = (result shl 8) or (num and 0xFFL)
        }
        return result
    }

    /**
     * Converts a 32-bit Long to an IPv4 string address.
     */
    fun longToIp(value: Long): String {
        return "${(value shr 24) and 0xFFL}.${(value shr 16) and 0xFFL}.${(value shr 8) and 0xFFL}.${value and 0xFFL}"
    }

    /**
     * Converts a CIDR block string (e.g. "192.168.1.0/24") into an inclusive Long range Pair (start, end).
     */
    fun cidrToRange(cidr: String): Pair<Long, Long>? {
        val parts = cidr.trim().split("/")
        val baseIp = ipToLong(parts[0])
        // A missing or non-numeric prefix defaults to 32, a single host.
        val prefix = if (parts.size > 1) parts[1].toIntOrNull() ?: 32 else 32
        if (prefix !in 0..32) return null

        val mask = if (prefix == 0) 0L else (0xFFFFFFFFL shl (32 - prefix)) and 0xFFFFFFFFL
        val start = baseIp and mask
        val end = start or (((1L shl (32 - prefix)) - 1L))
        return Pair(start, end)
    }

    /**
     * Merges overlapping or adjacent ranges into clean non-overlapping ranges.
     */
    fun mergeRanges(ranges: List<Pair<Long, Long>>): List<Pair<Long, Long>> {
        if (ranges.isEmpty()) return emptyList()
        // The single merging pass below relies on ranges being sorted by start.
        val sorted = ranges.sortedBy { it.first }
        val merged = mutableListOf<Pair<Long, Long>>()
        var currentStart = sorted[0].first
        var currentEnd = sorted[0].second

        for (i in 1 until sorted.size) {
            val (nextStart, nextEnd) = sorted[i]
            // The +1 also joins adjacent ranges, e.g. (0,9) and (10,20) become (0,20).
            if (nextStart <= currentEnd + 1L) {
                // Overlapping or adjacent, merge
                currentEnd = maxOf(currentEnd, nextEnd)
            } else {
                // Disjoint, save current and start new range
                merged.add(Pair(currentStart, currentEnd))
                currentStart = nextStart
                currentEnd = nextEnd
            }
        }
        merged.add(Pair(currentStart, currentEnd))
        return merged
    }

    /**
     * Subtracts a list of exclusion ranges from a list of allowed ranges.
     */
    fun subtractRanges(allowed: List<Pair<Long, Long>>, excluded: List<Pair<Long, Long>>): List<Pair<Long, Long>> {
        // Each exclusion is applied to the result of the previous one, so an allowed range may be
        // split into two pieces.
        var currentAllowed = allowed
        for ((exStart, exEnd) in excluded) {
            val nextAllowed = mutableListOf<Pair<Long, Long>>()
            for ((allStart, allEnd) in currentAllowed) {
                // If no overlap, keep allowed range
                if (exEnd < allStart || exStart > allEnd) {
                    nextAllowed.add(Pair(allStart, allEnd))
                    continue
                }
                // Split partial or full overlaps
                if (exStart > allStart) {
                    nextAllowed.add(Pair(allStart, exStart - 1L))
                }
                if (exEnd < allEnd) {
                    nextAllowed.add(Pair(exEnd + 1L, allEnd))
                }
            }
            currentAllowed = nextAllowed
        }
        return currentAllowed
    }

    /**
     * Converts an inclusive IP range block back into a list of minimal IPv4 CIDR blocks.
     */
    fun rangeToCidrs(start: Long, end: Long): List<String> {
        val cidrs = mutableListOf<String>()
        var currentStart = start
        // Greedy: each step emits the largest aligned block starting at currentStart that still
        // fits before end. For example, 10.0.0.1..10.0.0.6 gives .1/32, .2/31, .4/31, .6/32.
        while (currentStart <= end) {
            var prefix = 32
            while (prefix > 0) {
                // Tests the block for the next shorter prefix, which is twice the current size.
                val size = 1L shl (32 - (prefix - 1))
                val mask = size - 1L
                if ((currentStart and mask) != 0L || currentStart + mask > end) {
                    break
                }
                prefix--
            }
            val blockSize = 1L shl (32 - prefix)
            cidrs.add("${longToIp(currentStart)}/$prefix")
            currentStart += blockSize

            // Stop if the block start wraps around to zero
            if (currentStart == 0L) break
        }
        return cidrs
    }

    /**
     * Generates an AllowedIPs string that excludes the given CIDRs
     * from the default route 0.0.0.0/0.
     */
    fun excludeIpsFromDefaultRoute(excludedCidrs: List<String>): String {
        if (excludedCidrs.isEmpty()) {
            return "0.0.0.0/0"
        }

        try {
            // 1. Parse excluded CIDRs to Long ranges
            val excludedRanges = mutableListOf<Pair<Long, Long>>()
            for (cidr in excludedCidrs) {
                val range = cidrToRange(cidr)
                // Prefixes outside 0..32 produce null and are dropped without a log entry.
                if (range != null) {
                    // Filter out any range that intersects with Protected DNS servers
                    val intersectsDns = PROTECTED_DNS_LONGS.any { dns ->
                        dns in range.first..range.second
                    }
                    if (intersectsDns) {
                        android.util.Log.w(TAG, "Skipping excluded CIDR $cidr as it conflicts with protected DNS")
                        continue
                    }
                    excludedRanges.add(range)
                }
            }

            // Every exclusion was filtered out, so the whole space is routed.
            if (excludedRanges.isEmpty()) {
                return "0.0.0.0/0"
            }

            // 2. Optimize and merge ranges
            val mergedExclusions = mergeRanges(excludedRanges)

            // 3. Calculate allowed ranges (full address space minus excluded)
            val fullSpace = listOf(Pair(0L, 0xFFFFFFFFL))
            val allowedRanges = subtractRanges(fullSpace, mergedExclusions)

            // 4. Convert allowed ranges back into minimal CIDR blocks
            val resultCidrs = mutableListOf<String>()
            for ((start, end) in allowedRanges) {
                resultCidrs.addAll(rangeToCidrs(start, end))
            }

            // If CIDRs are too many (> 60), fall back to 0.0.0.0/0
            if (resultCidrs.size > 60) {
                android.util.Log.w(TAG, "Subnet splitting produced ${resultCidrs.size} (>60) CIDRs. Fallback to 0.0.0.0/0 for stability.")
                return "0.0.0.0/0"
            }

            return resultCidrs.joinToString(", ")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error calculating AllowedIPs: ${e.message}, falling back to 0.0.0.0/0", e)
            return "0.0.0.0/0"
        }
    }
}
