/*
 * Keeps one process-wide stack of open activities, so code outside them can find, check or finish
 * screens. addActivity pushes activities and removeActivity drops them. The type-based lookups
 * scan the stack, while finishAllActivity drains it.
 */
package com.android.groupsharetrip.util

import androidx.appcompat.app.AppCompatActivity
import java.util.Stack

object ActivityManagers {
    /**
     * 所有activity使用的[AppCompatActivity]有这个属性，是一个有序集合
     */
    val activityStack: Stack<AppCompatActivity> = Stack<AppCompatActivity>()
    /*
     * log打印，注意要单独区分
     */
    private fun loge(msg: String) {
        ELog.i("ActivityManagers", msg)
    }

    /**
     * 添加一个当前的运行中的Activity
     */
    fun addActivity(activity: AppCompatActivity) {
        loge("add:" + activity.javaClass.simpleName)
        activityStack.push(activity)
    }

    /**
     *移除一个当前的运行中的Activity
     */
    fun removeActivity(activity: AppCompatActivity ) {
        loge("remove:" + activity.javaClass.simpleName)
        // Removes by equality from any position, not only the top. An activity that was never
        // added leaves the stack unchanged.
        activityStack.remove(activity)
    }

    /**
     * 根据类名，关闭adtivity
     */
    inline fun <reified T: AppCompatActivity> removeActivityAndFinish() {
        // Matching activities are finished but stay in the stack until removeActivity is called
        // for them.
        for (activity in activityStack) {
            if (activity is T) {
                activity.finish()
            }
        }
    }

    /**
     * 根据类名，验证adtivity有没有在栈中
     */
    inline fun <reified T: AppCompatActivity> containsActivity(): Boolean {
        for (activity in activityStack) {
            if (activity is T) {
                return true
            }
        }
        return false
    }

    /**
     * 关闭所有的activity
     */
    fun finishAllActivity() {
        // Pops from the top, so the newest activity finishes first and the stack ends empty.
        while (!activityStack.empty()) {
            val popActivity: AppCompatActivity? = activityStack.pop()
            popActivity?.finish()
        }
    }

    val nowActivity: AppCompatActivity?
        get() {
            return if (activityStack.size > 0)
                // The last pushed activity that is still in the stack: the one on top.
                activityStack.lastElement()
            else null
        }

    //对当前运行的Activity进行判断,get<类型>
    inline fun <reified T: AppCompatActivity> getActivity(): T? {
        // Stack iteration starts at the oldest entry. With entries A, B1 and B2, getActivity<B>()
        // returns B1, the oldest match.
        for (activity in activityStack) {
            if (activity is T) {
                return activity
            }
        }
        return null
    }
}
