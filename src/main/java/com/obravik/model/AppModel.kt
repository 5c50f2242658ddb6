/*
 * A mutable record of an app's name, icon URL and store id, each null by default.
 */
package com.obravik.model

class AppModel(var name: String? = null, var iconUrl: String? = null, var storeId: String? = null)
