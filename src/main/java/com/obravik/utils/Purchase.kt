package com.obravik.utils

import org.json.JSONException
import org.json.JSONObject

/**
 * An in-app purchase, parsed from the purchase data (JSON) the store returns.
 * Keeps the original JSON and its signature.
 */
class Purchase @Throws(JSONException::class) constructor(
    val originalJson: String,
    val signature: String
) {
    val sku: String
    val developerPayload: String

    init {
        val json = JSONObject(originalJson)
        sku = json.optString("productId")
        developerPayload = json.optString("developerPayload")
    }

    override fun toString(): String = "Purchase(sku=$sku)"
}
