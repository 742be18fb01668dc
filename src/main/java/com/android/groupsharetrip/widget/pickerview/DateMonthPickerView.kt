/*
 * A year-and-month picker built from two wheels. Creation reads the type attribute, inflates the
 * layout, fills the year wheel with 1900–2100 and the month wheel with 1–12 through getDate, and
 * then attaches the select listeners. Each selection parses the chosen entry back into year or
 * month and calls updateDays. Once both are set, updateDays reports them to the registered
 * OnDateChangeListener as strings. setCurrentData moves both wheels to a given date, or to today
 * when the year is empty.
 */
package com.android.groupsharetrip.widget.pickerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.CompanyBean
import com.android.groupsharetrip.util.TimeUtil
import com.android.groupsharetrip.widget.WheelView
import java.util.Calendar

class DateMonthPickerView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val mYear: WheelView
    private val mMonth: WheelView

    /**
     * Last selected year and month; both hold DEFAULT_VALUE until the matching wheel reports a
     * selection, and updateDays stays silent while either is unset.
     */
    private var year: Int
    private var month: Int

    /**
     * Entry lists fed to the wheels; setCurrentData uses their first entries as the base for index
     * offsets, so it relies on init having filled them.
     */
    private var mYearData: ArrayList<CompanyBean>? = null
    private var mMonthData: ArrayList<CompanyBean>? = null

    private var listener: OnDateChangeListener? = null

    private var mType = 0

    init {
        // The type attribute sets mType. The default 0 leaves the entries without a unit suffix.
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.DateAndTimePickerView, defStyleAttr, DEFAULT_VALUE)
        mType = typedArray.getInteger(R.styleable.DateAndTimePickerView_type, 0)
        typedArray.recycle()

        // With attachToRoot true the wheels become children of this layout, so the view returned
        // here is this view and the lookups below find them.
        val view = LayoutInflater.from(context).inflate(R.layout.datemonthpickerview, this, true)
        mYear = view.findViewById(R.id.dateMonthPickerViewWvYear)
        mMonth = view.findViewById(R.id.dateMonthPickerViewWvMonth)

        year = DEFAULT_VALUE
        month = DEFAULT_VALUE

        // Data is loaded before listeners are attached, so the wheels already hold entries when
        // events are wired.
        init()
        initEvent()
    }

    /**
     * Builds one entry per value from start to end inclusive, with id and name equal. Types 1 and
     * 2 are never padded; other types pad values below 10, e.g. getDate(1, 12, 3) gives "01" to
     * "12".
     */
    private fun getDate(start: Int, end: Int, type: Int): ArrayList<CompanyBean> {
        // The unit suffix is only appended when a type is set through the attributes
        var suffixType = 0
        if (mType != 0) {
            suffixType = type
        }
        var str = ""
        when (suffixType) {
            1 -> str = "年"
            2 -> str = "月"
            3 -> str = "日"
            4 -> str = "时"
            5 -> str = "分"
            else -> {}
        }
        val ret = ArrayList<CompanyBean>()
        var i = start
        while (i <= end) {
            val companyBean = CompanyBean()
            if (type == 1 || type == 2 || i >= 10) {
                companyBean.id = i.toString() + str
                companyBean.name = i.toString() + str
                ret.add(companyBean)
            } else {
                companyBean.id = "0$i$str"
                companyBean.name = "0$i$str"
                ret.add(companyBean)
            }
            i++
        }
        return ret
    }


    private fun getNowDay(): Int {
        val calendar = systemCalendar
        return calendar[Calendar.DATE]
    }

    private fun getNowMonth(): Int {
        val calendar = systemCalendar
        // Calendar.MONTH counts from 0, so January reads as 0 and is returned as 1.
        return calendar[Calendar.MONTH] + 1
    }

    private fun getNowYear(): Int {
        val calendar = systemCalendar
        return calendar[Calendar.YEAR]
    }

    private val systemCalendar: Calendar
        get() {
            // 获取系统的日期
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            return calendar
        }

    private fun init() {
        // Gives 201 year positions and 12 month positions; index 0 is 1900 and January
        // respectively.
        mYearData = getDate(1900, 2100, 1)
        mMonthData = getDate(1, 12, 2)
        mYear.setData(mYearData)
        mMonth.setData(mMonthData)
    }

    private fun initEvent() {
        mYear.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                // Stripping the suffix makes parsing work whether or not mType added one, so both
                // "2024" and the suffixed form give 2024.
                year = data.id.replace("年", "", false).toInt()
                updateDays()
            }
        })

        mMonth.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                month = data.id.replace("月", "", false).toInt()
                updateDays()
            }
        })
    }

    private fun updateDays() {
        if (year == DEFAULT_VALUE || month == DEFAULT_VALUE) {
            return
        }
        if (listener == null) {
            return
        }

        // The month is padded to two digits for the listener, e.g. 3 becomes "03", while the year
        // is sent as plain digits.
        var strMonth = month.toString()
        if (month < 10) {
            strMonth = "0$strMonth"
        }

        listener?.onChange(year.toString(), strMonth)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setCurrentData(year: String, month: String) {
        if (year != "") {
            // The wheel index is the value minus the first entry, e.g. year "2024" gives 2024 −
            // 1900 = 124 and month "05" gives 5 − 1 = 4.
            mYear.setCurrent(year.toInt() - mYearData!![0].name.replace("年", "").toInt())
            mMonth.setCurrent(
                month.toInt() - mMonthData!![0].name.replace("月", "").toInt())
        } else {
            // With no year given, the wheels go to today, taken from a yyyy-MM-dd string split on
            // "-" into year and month parts.
            val str = TimeUtil.stampFormatToDate(
                TimeUtil.getSystemStamp().toString(),
                "yyyy-MM-dd"
            )
            val arrStr = "-".toRegex().split(str, 0).toTypedArray()

            // Any parse or lookup exception is caught here, leaving the wheels where they were.
            try {
                mYear.setCurrent(
                    arrStr[0].toInt() - mYearData!![0].name.replace("年", "").toInt())
                mMonth.setCurrent(
                    arrStr[1].toInt() - mMonthData!![0].name.replace("月", "").toInt())
            } catch (e: Exception) {
            }
        }
    }

    fun setOnDateChangeListener(listener: OnDateChangeListener) {
        this.listener = listener
    }

    interface OnDateChangeListener {
        fun onChange(year: String, month: String)
    }

    companion object {
        /**
         * Marks year or month as not yet selected.
         */
        const val DEFAULT_VALUE = -1
    }
}
