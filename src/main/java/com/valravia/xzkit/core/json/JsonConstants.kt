/*
 * Shares the Metadata class reference and a lock object across the JSON package.
 */
package com.valravia.xzkit.core.json

object JsonConstants {
    val metadataClass: Class<Metadata> = Metadata::class.java
    val lock = Any()
}
