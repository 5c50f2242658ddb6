package com.obravik.utils

/**
 * Outcome of an in-app billing operation: the store's response code (0 = OK) or one of
 * IabHelper's own negative codes, with a message.
 */
class IabResult(private val response: Int, message: String) {

    private val message: String = "$message (response $response: ${describe(response)})"

    val isSuccess: Boolean
        get() = response == 0

    val isFailure: Boolean
        get() = !isSuccess

    override fun toString(): String = "IabResult: $message"

    private fun describe(code: Int): String = when (code) {
        0 -> "OK"
        1 -> "User cancelled"
        3 -> "Billing unavailable"
        4 -> "Item unavailable"
        6 -> "Error"
        7 -> "Item already owned"
        -1001 -> "Remote exception"
        -1002 -> "Bad response"
        -1003 -> "Purchase signature verification failed"
        -1004 -> "Send intent failed"
        -1005 -> "Helper not set up"
        -1006 -> "Unknown purchase response"
        else -> "Unknown"
    }
}
