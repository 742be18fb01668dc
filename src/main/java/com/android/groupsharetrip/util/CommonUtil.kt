/*
 * Reflection helper that finds a class's generic type argument, plus a version-string comparison.
 */
package com.android.groupsharetrip.util

import java.lang.reflect.ParameterizedType

object CommonUtil {

    /**
     * 取得对象所在类（或其父类）声明的第一个泛型参数的Class，如 BaseLifeCycleActivity<VM> 的 VM
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getClass(t: Any): Class<T> {
        var type = t.javaClass.genericSuperclass
        var clazz: Class<*>? = t.javaClass
        // Climbs the superclasses until one is declared with type arguments; reaching a class with
        // no superclass throws IllegalArgumentException.
        while (type !is ParameterizedType) {
            clazz = clazz?.superclass ?: throw IllegalArgumentException("no type argument: " + t.javaClass)
            type = clazz.genericSuperclass
        }
        val argument = type.actualTypeArguments[0]
        return (if (argument is ParameterizedType) argument.rawType else argument) as Class<T>
    }

    /**
     * 比较版本号：点分的各段按数字比较（各段补零到同宽），所以 "1.10.0" 比 "1.9.0" 新；大于0表示 [a] 较新
     */
    fun compareVersion(a: String, b: String): Int {
        // Example: "1.10.0" vs "1.9.0" becomes segment 000000010 vs 000000009, so the result is
        // positive. When the shared segments are equal, the version with more segments compares as
        // newer.
        fun padded(version: String) = version.split(".").joinToString(".") { it.padStart(9, '0') }
        return padded(a).compareTo(padded(b))
    }
}
