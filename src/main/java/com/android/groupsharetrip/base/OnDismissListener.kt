/*
 * Single no-argument callback that implementers run on dismissal.
 */
package com.android.groupsharetrip.base

/**
 * @description OnDismissListener
 */
interface OnDismissListener {
    fun onDismiss()
}
