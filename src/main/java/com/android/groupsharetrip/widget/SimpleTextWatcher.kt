/*
 * Reduces TextWatcher to one abstract callback: the four-argument onTextChanged forwards only the
 * sequence, and the before and after callbacks do nothing.
 */
package com.android.groupsharetrip.widget

import android.text.Editable
import android.text.TextWatcher

interface SimpleTextWatcher: TextWatcher {

    fun onTextChanged(sequence: CharSequence?)

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged(sequence)
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
