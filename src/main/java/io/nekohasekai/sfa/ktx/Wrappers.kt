/*
 * Reads a libbox StringBox, giving an empty string for null.
 */
package io.nekohasekai.sfa.ktx

import io.nekohasekai.libbox.StringBox

val StringBox?.unwrap: String
    get() = this?.value ?: ""
