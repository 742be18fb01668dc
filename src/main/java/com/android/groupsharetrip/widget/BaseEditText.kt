/*
 * Extends the AppCompat edit text so the cursor shows only while focused and a click opens the
 * keyboard, with helpers to strip spaces while typing and to close the keyboard. openKeyBoard and
 * closeKeyBoard switch focusability in opposite directions.
 */
package com.android.groupsharetrip.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.android.groupsharetrip.util.KeyBroadUtil

open class BaseEditText :AppCompatEditText {
    @JvmOverloads
    constructor(context: Context,
                attrs : AttributeSet? = null,
                defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle):super(context, attrs,defStyleAttr)

    init {
        this.setOnFocusChangeListener { _, hasFocus -> this.isCursorVisible = hasFocus }
        // Each click goes through openKeyBoard, which makes the field focusable again after
        // closeKeyBoard turned that off.
        this.setOnClickListener { openKeyBoard() }
    }

    fun addFilterTrim(){
        this.addTextChangedListener(object : SimpleTextWatcher{
            override fun onTextChanged(sequence: CharSequence?) {
                sequence?.apply {
                    // Setting the text re-fires this watcher, but the new text has no spaces, so
                    // it stops after one pass; "a b" becomes "ab" with the cursor at 2.
                    if(this.contains(" ")){
                        val str = this.toString().replace(" ", "")
                        setText(str)
                        setSelection(str.length)
                    }
                }
            }
        })
    }

    fun openKeyBoard(){
        // Posted, so the keyboard call runs only after the focus request below.
        post { KeyBroadUtil.openKeyboard(this@BaseEditText) }
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    fun closeKeyBoard(){
        KeyBroadUtil.closeKeyboard(this)
        isFocusable = false
        isFocusableInTouchMode = false
    }

}
