/*
 * Wraps a Kotlin string as an NString through NString.stringWithJString.
 */
package com.evnezo.android

import com.evnezo.NFoundation.NString

fun String.nstr(): NString {
    return NString.stringWithJString(this)
}
