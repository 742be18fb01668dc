/*
 * Stores and reads app values in one private SharedPreferences file, so init must run before any
 * other call. Primitives and strings are stored natively, and any other value is written as Gson
 * JSON. That JSON is read back through getData, getListData or fromJsonArray. modify and
 * modifyList read a stored value, change it and write it back, returning the helper so calls can
 * chain.
 */
package com.android.groupsharetrip.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser

object SPHelper {

    private const val FILE_NAME = "com.android.groupsharetrip.share"
    /**
     * Set only by init; reading or writing before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    @SuppressLint("LogNotTimber", "LongLogTag")
    fun init(context: Context) {
        try {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            Log.e(FILE_NAME, e.toString())
        }
    }

    /**
     * An absent key reads as the empty string here, and the getters below return 0, 0f, 0 or
     * false, so a missing key can't be told from a stored default.
     */
    fun getString(key: String): String {
        return sp.getString(key, "") ?: ""
    }

    fun getInt(key: String): Int {
        return sp.getInt(key, 0)
    }

    fun getFloat(key: String): Float {
        return sp.getFloat(key, 0f)
    }

    fun getLong(key: String): Long {
        return sp.getLong(key, 0)
    }

    fun getBoolean(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    inline fun <reified T> getData(key: String): T {
        val json = getString(key)
        return Gson().fromJson(json, T::class.java)
    }

    fun <T> getData(key: String, clazz: Class<T>): T {
        val json = getString(key)
        return Gson().fromJson(json, clazz)
    }

    /**
     * Parses JSON passed in directly instead of text read by key.
     */
    inline fun <reified T> getDataValue(value: String): T {
        return Gson().fromJson(value, T::class.java)
    }

    inline fun <reified T> getListData(key: String): ArrayList<T> {
        val json = getString(key)
        // An absent key or an empty stored string gives a new empty list without calling fromJson.
        return if (json.isEmpty()) {
            arrayListOf()
        } else {
            // The anonymous TypeToken subclass keeps ArrayList<T> with the reified T, so Gson
            // builds elements of type T.
            val type = object : com.google.gson.reflect.TypeToken<ArrayList<T>>() {}.type
            Gson().fromJson(json, type)
        }
    }

    /**
     * The block changes the decoded object in place, and put then stores it again as JSON through
     * its else branch.
     */
    inline fun <reified T : Any> modify(key: String, block: T.() -> Unit): SPHelper {
        val dataString = getString(key)
        // A key not stored yet has nothing to modify.
        val data = Gson().fromJson(dataString, T::class.java) ?: return this
        block(data)
        put(key, data)
        return this
    }

    inline fun <reified T : Any> modifyList(key: String, block: ArrayList<T>.() -> Unit): SPHelper {
        val dataString = getString(key)
        val data = if (dataString.isEmpty()) {
            arrayListOf<T>()
        } else {
            val type = object : com.google.gson.reflect.TypeToken<ArrayList<T>>() {}.type
            Gson().fromJson(dataString, type)
        }
        block(data)
        // An ArrayList falls to put's else branch and is stored as a JSON array, the form
        // getListData and fromJsonArray expect.
        put(key, data as Any)
        return this
    }

    /**
     * put picks the storage call by runtime type: put("n", 5) stores an int, while a data object
     * or list is stored as its JSON text.
     */
    fun put(key: String, any: Any?) {
        val editor = sp.edit()
        when (any) {
            is String, String -> {
                editor.putString(key, "$any")
            }
            is Int -> {
                editor.putInt(key, any)
            }
            is Float -> {
                editor.putFloat(key, any)
            }
            is Long -> {
                editor.putLong(key, any)
            }
            is Boolean -> {
                editor.putBoolean(key, any)
            }
            else -> {
                editor.putString(key, Gson().toJson(any))
            }
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
        onValueAdd(key)
    }

    @Throws(Exception::class)
    fun <T> fromJsonArray(key: String, clazz: Class<T>): List<T> {
        val json = getString(key)
        return if (json.isEmpty()) {
            arrayListOf()
        } else {
            // Parses the stored text as a JSON array and decodes each element with clazz. Text
            // that isn't an array throws.
            JsonParser()
                .parse(json)
                .getAsJsonArray()
                .mapTo(ArrayList()) {
                    Gson().fromJson(it, clazz)
                }
        }
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
        onValueDelete(key)
    }

    /**
     * Changes made through this editor need apply or commit, and they skip onValueAdd.
     */
    fun getEditor(): SharedPreferences.Editor = sp.edit()

    private fun onValueDelete(key: String) {
    }

    private fun onValueAdd(key: String) {
    }

    fun clear() {
        // Removes every key in this file without calling onValueDelete.
        sp.edit().clear().apply()
    }

    /**
     * Runs the block with SPHelper as receiver, so put calls inside need no prefix.
     */
    inline fun save(block: SPHelper.() -> Unit): SPHelper {
        block()
        return this
    }

}
