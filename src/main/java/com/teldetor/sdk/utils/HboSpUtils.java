/*
 * Wraps one private SharedPreferences file, hbo_sdk_data, behind static helpers. put and get pick
 * the typed setter or getter from the runtime type of the value or default. putObject and
 * getObject store any Serializable as a Base64 string of its Java-serialized bytes. Most writes go
 * through SharedPreferencesCompat, which calls Editor.apply by reflection and falls back to
 * commit. contains and getAll take a context from the caller; every other method uses the one held
 * in sContext.
 */
package com.teldetor.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.teldetor.sdk.HboSdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class HboSpUtils {
    private static final String FILE_NAME = "hbo_sdk_data";

    private HboSpUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    @SuppressLint("StaticFieldLeak")
    private static Context sContext = HboSdk.getContext();

    public static void put(String key, Object object) {

        SharedPreferences sp = sContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Types are tried in the order String, Integer, Boolean, Float, Long. Anything else is
        // stored as its toString text, so put of a Double 1.5 saves "1.5" and reading it back
        // needs a String default. A null object throws at toString.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    public static void putObject(String key, Serializable serializable) {
        SharedPreferences sp = sContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws, the IOException is printed, and nothing is stored.
            oos.writeObject(serializable);

            String personBase64;
            // Encoded with the same DEFAULT flag that getObject uses for decoding, so the round
            // trip matches.
            byte[] base64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT);

            personBase64 = new String(base64);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, personBase64);
            // This write calls apply directly instead of going through SharedPreferencesCompat.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Both streams are closed in the finally block whether or not the write succeeded.
                baos.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static <T> T getObject(String key) {


        SharedPreferences sp = sContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // A missing key returns null without building any streams.
        if (sp.contains(key)) {
            String personBase64 = sp.getString(key, null);
            // Decoding happens before the try block, so text that is not valid Base64 throws out
            // of this method; only stream and deserialization errors are caught and turned into
            // null.
            byte[] inputByteArray = Base64.decode(personBase64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    inputByteArray);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // The cast is unchecked: a wrong T does not fail here but with ClassCastException
                // where the caller assigns the result.
                T o = (T) ois.readObject();
                return o;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param key           键值
     * @param defaultObject 传入的针对于不同类型的缺省值
     * @return 返回值
     */
    public static Object get(String key, Object defaultObject) {

        SharedPreferences sp = sContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type picks the getter; for example get("count", 0) returns an Integer. A
        // null default or one of another type returns null even when the key exists. The stored
        // type must match: asking with an Integer default for a value saved as a String throws
        // ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    public static void remove(String key) {
        SharedPreferences sp = sContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    public static void clear() {
        SharedPreferences sp = sContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * contains and getAll use the caller's context instead of sContext, so they do not depend on
     * HboSdk's context at class load.
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class is initialized; it is null when Editor has no
         * public apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached when apply was not found or invoking it failed; commit then writes
            // synchronously.
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
