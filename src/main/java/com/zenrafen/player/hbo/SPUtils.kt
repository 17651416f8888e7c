/*
 * Keeps app settings in one private SharedPreferences file named config_data, reached through the
 * application context captured when the companion is first loaded. The typed get/put, remove and
 * clear each reopen that file themselves. Serializable objects are stored as Base64 strings. When
 * the captured context is null, reads return null and writes do nothing. put, remove and clear
 * commit through SharedPreferencesCompat, which calls Editor.apply by reflection and falls back to
 * commit; putObject calls apply directly. contains and getAll use a context passed in by the
 * caller instead.
 */
package com.zenrafen.player.hbo

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.zenrafen.MainApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * The private constructor plus the throwing init block stop instantiation, so all use goes through
 * the companion.
 */
class SPUtils private constructor() {
    init {
        throw UnsupportedOperationException("cannot be instantiated")
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private val sContext: Context? = MainApplication.sContext
        private const val FILE_NAME = "config_data"

        /**
         * The runtime type of defaultObject picks the typed getter. For example, get("volume", 5)
         * calls getInt and returns 5 when the key is absent. A default of another type, such as a
         * Double or null, returns null without reading anything. A key stored under a different
         * type makes the typed getter throw ClassCastException.
         */
        operator fun get(key: String?, defaultObject: Any?): Any? {
            var sp: SharedPreferences? = null
            if (sContext != null) {
                sp = sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            }
            return if (defaultObject is String) sp?.getString(key, defaultObject)
            else if (defaultObject is Int) sp?.getInt(key, defaultObject)
            else if (defaultObject is Boolean) sp?.getBoolean(key, defaultObject)
            else if (defaultObject is Float) sp?.getFloat(key, defaultObject)
            else if (defaultObject is Long) sp?.getLong(key, defaultObject)
            else null
        }

        /**
         * 存储对象
         *
         * @param key       键
         * @param objectVal 转存对象值
         */
        fun putObject(key: String?, objectVal: Serializable?) {
            var sp: SharedPreferences? = null
            if (sContext != null) {
                sp = sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            }
            // Java serialization writes into memory first, then Base64 turns the binary into text
            // so it fits in a string preference.
            val baos = ByteArrayOutputStream()
            var oos: ObjectOutputStream? = null
            try {
                oos = ObjectOutputStream(baos)
                oos.writeObject(objectVal)
                val objectBase64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT)
                var editor: SharedPreferences.Editor? = null
                if (sp != null) {
                    editor = sp.edit()
                }
                // The Base64 text overwrites any earlier value under the same key; getObject
                // decodes it with the same DEFAULT flag.
                editor?.putString(key, String(objectBase64))
                editor?.apply()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    baos.close()
                    oos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * 获取对象
         *
         * @param key 键
         * @return 对象值
         */
        fun <T> getObject(key: String?): T? {
            var sp: SharedPreferences? = null
            if (sContext != null) {
                sp = sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            }
            // An absent key returns null without attempting to decode anything.
            if (sp != null && sp.contains(key)) {
                val stringBase64 = sp.getString(key, null)
                val bais = ByteArrayInputStream(
                    Base64.decode(
                        stringBase64,
                        Base64.DEFAULT
                    )
                )
                var ois: ObjectInputStream? = null
                var returnValue: T? = null
                try {
                    ois = ObjectInputStream(bais)
                    // T is erased, so this cast is not checked here; a type mismatch only shows up
                    // where the caller uses the returned value.
                    returnValue = ois.readObject() as T?
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        bais.close()
                        ois?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                return returnValue
            }
            return null
        }

        /**
         * 存储
         *
         * @param key   键
         * @param value 值
         */
        fun put(key: String?, value: Any) {
            var sp: SharedPreferences? = null
            if (sContext != null) {
                sp = sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            }
            var editor: SharedPreferences.Editor? = null
            if (sp != null) {
                editor = sp.edit()
            }
            // Types are checked in order, and anything else is stored as its toString. For
            // example, put("k", 2.5) stores the string "2.5", so reading it back needs a String
            // default.
            if (value is String) {
                editor?.putString(key, value)
            } else if (value is Int) {
                editor?.putInt(key, value)
            } else if (value is Boolean) {
                editor?.putBoolean(key, value)
            } else if (value is Float) {
                editor?.putFloat(key, value)
            } else if (value is Long) {
                editor?.putLong(key, value)
            } else {
                editor?.putString(key, value.toString())
            }
            if (editor != null) {
                // Written through the reflection helper so it works whether or not apply is found.
                SharedPreferencesCompat.apply(editor)
            }
        }

        /**
         * 移除某个key值已经对应的值
         *
         * @param key 键
         */
        fun remove(key: String?) {
            var sp: SharedPreferences? = null
            if (sContext != null) {
                sp = sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            }
            var editor: SharedPreferences.Editor? = null
            if (sp != null) {
                editor = sp.edit()
            }
            // Removing a key that is not present leaves the file unchanged.
            editor?.remove(key)
            if (editor != null) {
                SharedPreferencesCompat.apply(editor)
            }
        }

        /**
         * 清除所有数据
         */
        fun clear() {
            var sp: SharedPreferences? = null
            if (sContext != null) {
                sp = sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            }
            var editor: SharedPreferences.Editor? = null
            if (sp != null) {
                editor = sp.edit()
            }
            // Wipes every key in config_data only; other preference files are untouched.
            editor?.clear()
            if (editor != null) {
                SharedPreferencesCompat.apply(editor)
            }
        }

        /**
         * 查询某个key是否存在
         */
        fun contains(context: Context, key: String?): Boolean {
            // Uses the caller's context rather than sContext, so it works even when the captured
            // context is null.
            val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            return sp.contains(key)
        }

        /**
         * 返回所有的键值对
         */
        fun getAll(context: Context): Map<String, *> {
            val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            // The map includes the Base64 strings written by putObject as plain text entries.
            return sp.all
        }
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private object SharedPreferencesCompat {
        /**
         * Looked up once, when the object is first used, and reused for every later write.
         */
        private val sApplyMethod: Method? = findApplyMethod()

        /**
         * 反射查找apply的方法
         */
        private fun findApplyMethod(): Method? {
            try {
                val clz: Class<*> = SharedPreferences.Editor::class.java
                return clz.getMethod("apply")
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor
         */
        fun apply(editor: SharedPreferences.Editor) {
            // Reflection failures are caught and fall through to the synchronous commit below.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor)
                    return
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            // Reached only when the lookup failed or the invoke threw.
            editor.commit()
        }
    }
}
