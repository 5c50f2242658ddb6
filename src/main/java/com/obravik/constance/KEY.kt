/*
 * Holds string keys for stored preferences and mutable in-memory settings; the shake service reads
 * ACTION on every shake.
 */
package com.obravik.constance

object KEY {
    const val SHAKE_SENSITIVE = "SHAKE_SENSITIVE"
    const val SHAKE_ACTION = "SHAKE_ACTION"
    const val VIBRATE = "VIBRATE"
    const val IS_ON = "IS_ON"
    const val STARTED = "STARTED"
    @JvmField
    val PERMISSIONS = arrayOf<String>()
    var SENSITIVE_VALUE = 1.5f
    var ACTION = com.obravik.constance.SHAKE_ACTION.NEXT
}
