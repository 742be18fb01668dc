/*
 * Attaches integer arguments under the keys type and type_b to a fragment, then appends the
 * fragment to a list the caller passes in.
 */
package com.android.groupsharetrip.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.util.ArrayList

object ArrayFragmentUtil {

    /**
     * 类型传参
     *
     * @param type 类型
     */
    fun addFragment(
        fragments: ArrayList<Fragment>, fragment: Fragment,
        type: Int?/*类型，如果type == null ,则不添加参数*/
    ) {
        // With a null type, the fragment keeps whatever arguments it already had.
        if (type != null) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
        }
        fragments.add(fragment)
    }

    /**
     * 类型传参
     * @param fragment Fragment
     * @param type  主类型
     * @param typeB 次类型
     */
    fun addFragment(
        fragments: ArrayList<Fragment>, fragment: Fragment,
        type: Int?/*主类型,参数定时可以为空，如果为空，则赋值为1*/,
        typeB: Int?/*次类型,参数定时可以为空，如果为空，则赋值为1*/
    ) {
        // This overload always replaces the arguments. For example, addFragment(list, f, null, 3)
        // stores type 1 and type_b 3.
        val bundle = Bundle()
        val typeNew = type ?: 1
        bundle.putInt("type", typeNew)
        val typeBNew = typeB ?: 1
        bundle.putInt("type_b", typeBNew)
        fragment.arguments = bundle
        fragments.add(fragment)
    }
}
