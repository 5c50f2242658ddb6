package com.obravik.utils

/**
 * The purchases owned by the user, as found by IabHelper.queryInventoryAsync.
 * Only purchases whose signature verified are added.
 */
class Inventory internal constructor() {

    private val purchases = HashMap<String, Purchase>()

    fun getPurchase(sku: String): Purchase? = purchases[sku]

    internal fun addPurchase(purchase: Purchase) {
        purchases[purchase.sku] = purchase
    }
}
