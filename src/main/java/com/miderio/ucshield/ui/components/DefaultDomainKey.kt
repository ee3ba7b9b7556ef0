/*
 * Prefixes the domain with default_, keeping keys apart from custom_ keys.
 */
package com.miderio.ucshield.ui.components

internal object DefaultDomainKey : Function1<String, Any> {
        override fun invoke(domain: String): Any = "default_$domain"
}
