/*
 * String helpers for address display: title-casing words and prefixing a comma separator.
 */
package com.zalvevik.app713744883.checkout

import java.util.Locale

/**
 * Splits on single spaces, so "NEW  YORK" becomes "New  York".
 */
fun String.toTitleCase() = this.split(" ").joinToString(" ") { cur ->
    var current = cur.lowercase()
    if (current.isNotEmpty()) {
        current = current.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }
    }
    current
}

fun String.prefixWithComma() = ", $this"
