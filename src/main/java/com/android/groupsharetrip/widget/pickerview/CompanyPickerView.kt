/*
 * Shows a list of CompanyBean items on one inflated WheelView and reports the picked company.
 * setData copies the caller's list into an owned list, hands it to the wheel and scrolls to the
 * entry matching a given id. Wheel selections are stored in company and passed to the registered
 * listener, if any.
 */
package com.android.groupsharetrip.widget.pickerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.CompanyBean
import com.android.groupsharetrip.widget.WheelView

// 公司滚动组件
class CompanyPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val wheelView: WheelView
    private var listener: OnDateChangeListener? = null
    private var company: CompanyBean? = null

    /**
     * Cleared and refilled on each setData call, so the wheel keeps this same list instance.
     */
    private var wheelViewData = ArrayList<CompanyBean>()
    private fun initEvent() {
        wheelView.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                company = data
                updateDays()
            }

        })
    }

    /**
     * Does nothing until both a selection and a listener exist. The selection is still stored, but
     * earlier picks are not replayed when a listener is registered later.
     */
    private fun updateDays() {
        company?.let { current ->
            listener?.apply {
                onChange(current)
            }
        }
    }

    init {
        // Inflating must come before findViewById, or the wheel lookup finds no view.
        LayoutInflater.from(context).inflate(R.layout.companypickerview, this, true)
        wheelView = findViewById(R.id.companyPickerViewWv)
        company = null
        initEvent()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setData(list: ArrayList<CompanyBean>, selectedCompany: CompanyBean?) {
        wheelViewData.clear()
        wheelViewData.addAll(list)
        wheelView.setData(wheelViewData)

        // Index of the item whose id equals selectedCompany's id. A later match overrides an earlier one,
        // and with no match the first item stays selected.
        var j = 0
        var current = 0
        wheelViewData.forEach { it ->
            if(it.id == selectedCompany?.id) {
                current = j
            }
            j++
        }
        // For ids [5, 7, 5] and a selected id of 5, current ends as 2. With selectedCompany null,
        // only an item whose id is null can match.
        wheelView.setCurrent(current)
    }

    fun setOnDateChangeListener(listener: OnDateChangeListener) {
        this.listener = listener
    }

    interface OnDateChangeListener {
        fun onChange(company: CompanyBean)
    }

    companion object {
        const val DEFAULT_VALUE: String="";
    }
}
