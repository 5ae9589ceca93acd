package com.valravia.xzkit.core.json

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The factory JsonConverter installs first: Kotlin classes (those carrying kotlin.Metadata) are
 * read through their constructors and default values; other types fall through to Moshi's own.
 */
typealias DefaultJsonAdapterFactory = KotlinJsonAdapterFactory
