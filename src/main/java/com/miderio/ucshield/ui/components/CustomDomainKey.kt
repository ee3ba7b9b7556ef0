/*
 * Prefixes the domain with custom_, keeping keys apart from default_ keys.
 */
package com.miderio.ucshield.ui.components

internal object CustomDomainKey : Function1<String, Any> {
        override fun invoke(domain: String): Any = "custom_$domain"
}
