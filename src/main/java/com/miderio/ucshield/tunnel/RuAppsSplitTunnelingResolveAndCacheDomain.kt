/*
 * Resolves a domain and turns each IPv4 address that is neither loopback nor link-local into a /24
 * CIDR string. It merges these into RuAppsSplitTunneling's cached subnets and returns them.
 */
package com.miderio.ucshield.tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.Inet4Address
import java.net.InetAddress

suspend fun resolveAndCacheDomainBody(domain: String): List<String> = withContext(Dispatchers.IO) {
    val cidrs = mutableListOf<String>()
    // A failed lookup, such as an unknown host, leaves the list empty, so nothing is cached and an
    // empty list is returned.
    try {
        val addresses = InetAddress.getAllByName(domain)
        for (addr in addresses) {
            if (addr is Inet4Address &&
                !addr.isLoopbackAddress &&
                !addr.isLinkLocalAddress) {
                // Each IPv4 address is widened to its /24 subnet
                val parts = addr.hostAddress?.split(".") ?: continue
                if (parts.size == 4) {
                    cidrs.add("${parts[0]}.${parts[1]}.${parts[2]}.0/24")
                }
            }
        }
    } catch (_: Exception) {}

    if (cidrs.isNotEmpty()) {
        // Holding the RuAppsSplitTunneling lock keeps reading, adding to and saving cachedSubnets
        // as one step for every caller that locks the same object.
        synchronized(RuAppsSplitTunneling) {
            val existing = RuAppsSplitTunneling.cachedSubnets
            existing.addAll(cidrs)
            RuAppsSplitTunneling.saveCachedSubnets(existing)
        }
    }

    cidrs
}
