package com.obravik.network

import com.android.volley.VolleyError

/**
 * Network request listening interface
 *
 */
interface RequestListener {
    /* Requesting start */
    fun onRequestStart()

    /* Request on success */
    fun onRequestSuccess(response: String)

    /* Request on error */
    fun onRequestFail(error: VolleyError)

}
