package com.obravik.utils

/**
 * Called when billing setup and the inventory query have finished
 */
interface InitPurchaseListener {
    fun onDone()
}
