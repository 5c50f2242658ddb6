/*
 * Declares GlobalData, an empty class with no members or behaviour.
 */
package com.obravik

class GlobalData
