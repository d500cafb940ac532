/*
 * Wraps one private SharedPreferences file in a process-wide singleton, built lazily from the
 * application context on first access. Each put writes through apply, which updates memory at once
 * and saves to disk in the background. Getters fall back to fixed defaults when a key is missing:
 * null, 0, 0L or false, or a chosen default for getInt. Lists are stored as JSON strings by Gson.
 */
package com.branevia.futureclassroom.cache

import android.content.Context
import android.content.SharedPreferences
import com.branevia.futureclassroom.application.FutureCrApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * SharedPreferences 缓存（登录信息、历史记录、各种标识位），下次启动仍然保留
 */
class SPCache private constructor(context: Context) {

    companion object {
        private const val SP_NAME = "future_classroom_cache"

        /**
         * The JvmName lets Java call instance() as well as getInstance(); both return the same
         * lazily created object.
         */
        @get:JvmName("instance")
        val instance: SPCache by lazy { SPCache(FutureCrApplication.getApplication()) }

        fun getInstance(): SPCache = instance
    }

    private val sp: SharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun putString(key: String, value: String?) {
        sp.edit().putString(key, value).apply()
    }

    /**
     * 没有保存过时返回 null
     */
    fun getString(key: String): String? = sp.getString(key, null)

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun getInt(key: String): Int = sp.getInt(key, 0)

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * 没有保存过时返回 false
     */
    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    /**
     * 没有保存过时返回 true
     */
    fun getBooleanDefaultTrue(key: String): Boolean = sp.getBoolean(key, true)

    /**
     * 以 JSON 保存字符串列表（登录的 IP、账号历史）
     */
    fun putList(key: String, list: List<String>) {
        sp.edit().putString(key, Gson().toJson(list)).apply()
    }

    /**
     * 没有保存过时返回空列表
     */
    fun getList(key: String): ArrayList<String> {
        // A missing key, a JSON null and unparseable text all give a new empty list, so callers
        // can add to the result without checking for null.
        val json = sp.getString(key, null) ?: return ArrayList()
        return try {
            Gson().fromJson<ArrayList<String>>(json, object : TypeToken<ArrayList<String>>() {}.type)
                ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }
}
