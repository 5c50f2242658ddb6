package com.obravik.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The app's settings store on SharedPreferences, and Serializable objects in files
 */
class TinyDB(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    /**
     * Absent keys read as 0, empty string or false, so a stored default cannot be told apart from
     * a missing key.
     */
    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /* Write a Serializable object to the file at path */
    fun saveBinary(path: String, ob: Any) {
        // use closes the stream even when writeObject throws, which it does for an object that is
        // not Serializable.
        ObjectOutputStream(FileOutputStream(path)).use { it.writeObject(ob) }
    }

    /* Read back the object written to the file at path */
    fun loadBinary(path: String): Any? {
        // A missing file throws FileNotFoundException here rather than returning null.
        return FileInputStream(path).use { ObjectInputStream(it).readObject() }
    }
}
