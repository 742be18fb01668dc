/*
 * Drives a five-wheel year, month, day, hour and minute picker built from an inflated layout,
 * whose wheels are filled with CompanyBean lists made by getDate. Each select listener parses the
 * chosen number back out of the entry id and stores it in a field. Once all five fields are set,
 * the listener reports the selection through the OnDateChangeListener as strings. The year and
 * month listeners also rebuild the day list when the month length changes, and every listener
 * except the minute one calls limitNowTime. The public setCurrentData captures the current time,
 * can trim the year and month lists, and then places each wheel by subtracting the first entry's
 * number from the wanted value. Wheel positions are indexes into the current lists, so a list
 * rebuilt with another start value shifts every index.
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

/**
 * 日期与时间滚轮选择
 */
class DateAndTimePickerView : LinearLayout {

    /**
     * These five lists are the data each wheel currently shows; limitNowTime compares their sizes
     * with freshly built lists to decide whether a wheel needs new data.
     */
    lateinit private var mYearData: ArrayList<CompanyBean>

    lateinit private var mMonthData: ArrayList<CompanyBean>

    lateinit private var mDayData: ArrayList<CompanyBean>

    lateinit private var mHourData: ArrayList<CompanyBean>

    lateinit private var mMinuteData: ArrayList<CompanyBean>

    /**
     * 开始年
     */
    private var startYear: Int = 1900

    /**
     * 开始月
     */
    private var startMonth: Int = 1

    /**
     * 开始日
     */
    private var startDay: Int = 1

    /**
     * 开始时
     */
    private var startHour: Int = 0

    /**
     * 开始分
     */
    private var startMinute: Int = 0

    /**
     * 当前年
     */
    private var nowYear: Int = 1900

    /**
     * 当前月
     */
    private var nowMonth: Int = 1

    /**
     * 当前日
     */
    private var nowDay: Int = 1

    /**
     * 当前时
     */
    private var nowHour: Int = 0

    /**
     * 当前分
     */
    private var nowMinute: Int = 0

    /**
     * 页面类型，为0时滚轮数据不带年月日时分的单位
     */
    private var mType: Int = 0

    /**
     * Bound in the constructor from the inflated layout; they must be assigned before init runs,
     * because init pushes data into them.
     */
    private val mYear: WheelView

    private val mMonth: WheelView

    private val mDay: WheelView

    private val mHour: WheelView

    private val mMinute: WheelView

    /**
     * 滚轮数据变更监听器
     */
    private var listener: OnDateChangeListener? = null

    /**
     * Each holds DEFAULT_VALUE until its wheel reports a selection, and updateDays stays silent
     * until none of the five is DEFAULT_VALUE.
     */
    private var day: Int = DEFAULT_VALUE
    private var month: Int = DEFAULT_VALUE
    private var year: Int = DEFAULT_VALUE
    private var hour: Int = DEFAULT_VALUE
    private var minute: Int = DEFAULT_VALUE

    /**
     * 是否限制只能选择当前时间之后
     */
    private var isLimitNow = false

    /**
     * Generates the one-, two- and three-argument constructors for Java and XML inflation; context
     * must not be null because it is dereferenced with !!.
     */
    @JvmOverloads
    constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        // The type attribute is read as mType, defaulting to 0, which means no unit suffixes.
        val typedArray = context!!.obtainStyledAttributes(attrs,
            R.styleable.DateAndTimePickerView,
            defStyleAttr,
            DEFAULT_VALUE)
        mType = typedArray.getInteger(R.styleable.DateAndTimePickerView_type, 0)
        typedArray.recycle()
        val inflater = LayoutInflater.from(context)
        // Attaching to this view puts the wheels under it, so the findViewById calls below can
        // find them.
        inflater.inflate(R.layout.dateandtimepickerview, this, true)
        mYear = findViewById(R.id.wv_year)
        mMonth = findViewById(R.id.wv_month)
        mDay = findViewById(R.id.wv_day)
        mHour = findViewById(R.id.wv_hour)
        mMinute = findViewById(R.id.wv_minute)
        // init must run before initEvent so every lateinit list and wheel holds data before any
        // listener can fire.
        init()
        initEvent()
    }

    fun setOnDateChangeListener(listener: OnDateChangeListener) {
        this.listener = listener

    }

    /**
     * Builds one CompanyBean per value from start to end inclusive, with the same text as both id
     * and name; type picks the unit suffix (1 year to 5 minute) and also controls zero padding.
     */
    private fun getDate(start: Int, end: Int, type: Int): ArrayList<CompanyBean> {
        var suffixType = type
        // With mType 0 the suffix is dropped, but the original type still decides padding below.
        if (mType == 0) suffixType = 0
        var string = ""
        when (suffixType) {
            1 -> string = "年"
            2 -> string = "月"
            3 -> string = "日"
            4 -> string = "时"
            5 -> string = "分"
            else -> string = ""
        }

        val list = ArrayList<CompanyBean>()


        for (i in start..end) {
            val bean = CompanyBean()
            // Years and months are never padded, so month 3 with suffixes gives "3月", while day 5
            // gives "05日" and hour 9 gives "09时".
            if (type == 1 || type == 2 || i >= 10) {
                bean.id = "$i$string"
                bean.name = "$i$string"
                list.add(bean)

            } else {
                bean.id = "0" + i + string
                bean.name = "0" + i + string
                list.add(bean)
            }
        }
        return list


    }

    /**
     * Returns the length of the given month, using the year field for the February leap rule;
     * while year is still DEFAULT_VALUE, -1 % 4 is -1, so February counts 28 days.
     */
    private fun currentDay(month: Int): Int {
        // 对于闰年的判断，月份增加2月份的天数判断
        return when (month) {
            1, 3, 5, 7, 8, 10, 12 -> 31
            4, 6, 9, 11 -> 30
            else -> {
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    29
                } else {
                    28
                }
            }
        }
    }

    /**
     * Mirror of currentDay: the year comes in as a parameter and the month comes from the field,
     * so the year listener can compare the old year with the new one; a month still at
     * DEFAULT_VALUE falls into the February branch.
     */
    private fun currentDayByYear(year: Int): Int {
        return when (this.month) {
            1, 3, 5, 7, 8, 10, 12 -> 31
            4, 6, 9, 11 -> 30
            else -> {
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    29
                } else {
                    28
                }
            }
        }
    }

    private fun getNowDay(): Int {
        return getSystemCalendar().get(Calendar.DAY_OF_MONTH)
    }

    private fun getNowMonth(): Int {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January.
        return getSystemCalendar().get(Calendar.MONTH) + 1
    }

    private fun getNowYear(): Int {
        return getSystemCalendar().get(Calendar.YEAR)
    }

    private fun getSystemCalendar(): Calendar {
        val instance = Calendar.getInstance()
        instance.timeInMillis = System.currentTimeMillis()
        return instance
    }

    private fun init() {
        // 设置数据
        mYearData = getDate(startYear, 2100, 1)
        mMonthData = getDate(startMonth, 12, 2)
        mDayData = getDate(startDay, 31, 3)
        mHourData = getDate(startHour, 23, 4)
        mMinuteData = getDate(startMinute, 59, 5)
        // 初始化滚轮数据
        mYear.setData(mYearData)
        mMonth.setData(mMonthData)
        mDay.setData(mDayData)
        mHour.setData(mHourData)
        mMinute.setData(mMinuteData)

    }

    private fun initEvent() {

        mYear.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                // 当年份变化的时候，月份如果在2月，需要改变2月份的天数
                val lastYear = year
                year = data.id.replace("年", "").toInt()
                var tempDay = day
                val currentDay = currentDayByYear(year)
                val lastDay = currentDayByYear(lastYear)
                // Only February's length depends on the year; with month 2, moving from 2024 to
                // 2023 gives 29 against 28, so the day list becomes 1..28 and a selected day 29
                // lands on index 27.
                if (lastDay != currentDay) {
                    mDayData = getDate(1, currentDay, 3)
                    mDay.setData(mDayData)
                    if (tempDay > currentDay) {
                        tempDay = currentDay
                    }
                    if (tempDay > 0) {
                        // The rebuilt list starts at 1, so the index is the day minus 1.
                        mDay.setCurrent(tempDay - mDayData[0].name.replace("日", "").toInt())
                    }
                }
                limitNowTime()
                updateDays()
            }
        })
        mMonth.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                val lastMonth = month
                month = data.id.replace("月", "").toInt()
                // 当月份变化的时候，如果是2月则需要判断是否是闰年
                var tempDay = day
                val currentDay = currentDay(month)
                // lastMonth starts as DEFAULT_VALUE, which currentDay treats as February, so the
                // first month selection can rebuild the day list too.
                val lastDay = currentDay(lastMonth)

                // Moving from March (31) to April (30) rebuilds the day list as 1..30 and clamps
                // day 31 down to 30.
                if (lastDay != currentDay) {
                    mDayData = getDate(1, currentDay, 3)
                    mDay.setData(mDayData)
                    if (tempDay > currentDay) {
                        tempDay = currentDay
                    }
                    if (tempDay > 0) {
                        mDay.setCurrent(tempDay - mDayData[0].name.replace("日", "").toInt())
                    }
                }
                limitNowTime()
                updateDays()
            }
        })
        mDay.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                day = data.id.replace("日", "").toInt()
                limitNowTime()
                updateDays()
            }
        })
        mHour.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                hour = data.id.replace("时", "").toInt()
                limitNowTime()
                updateDays()
            }
        })
        mMinute.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun onSelect(data: CompanyBean) {
                minute = data.id.replace("分", "").toInt()
                // Minute is the last wheel, so no narrower range depends on it and only the
                // listener is notified.
                updateDays()
            }
        })

    }

    /**
     * When isLimitNow is set, rebuilds the month, day, hour and minute lists so that no time
     * before the captured now values can be chosen, narrowing each level only while every level
     * above it equals now.
     */
    private fun limitNowTime() {
        if (isLimitNow) {
            var _mMonthData: ArrayList<CompanyBean>
            var _mDayData: ArrayList<CompanyBean>
            var _mHourData: ArrayList<CompanyBean>
            var _mMinuteData: ArrayList<CompanyBean>
            // In the current year, months start at nowMonth; in the current month days start at
            // nowDay; on the current day hours start at nowHour; in the current hour minutes start
            // at nowMinute.
            if (year == nowYear) {
                _mMonthData = getDate(nowMonth, 12, 2)
                _mDayData = getDate(1, currentDayByYear(year), 3)
                _mHourData = getDate(startHour, 23, 4)
                _mMinuteData = getDate(startMinute, 59, 5)


                if (month == nowMonth) {
                    _mDayData = getDate(nowDay, currentDayByYear(year), 3)
                    if (day == nowDay) {
                        _mHourData = getDate(nowHour, 23, 4)
                        if (hour == nowHour) {
                            _mMinuteData = getDate(nowMinute, 59, 5)
                        }
                    }
                }


                // A list is pushed to a wheel only when its size changes, so each selection does
                // not reset a wheel that already shows the right range.
                // The month and day wheels go back to the stored values, or to the first entry when
                // the stored one now lies before it.
                if (mMonthData.size != _mMonthData.size) {
                    mMonthData = _mMonthData
                    mMonth.setData(_mMonthData)
                    // With nowMonth 6 and month 8 the index is 2, which is the "8" entry; a month
                    // before nowMonth gives a negative difference and is clamped to the first
                    // entry.
                    mMonth.setCurrent(maxOf(month - nowMonth, 0))
                }

                if (mDayData.size != _mDayData.size) {
                    mDayData = _mDayData
                    mDay.setData(_mDayData)
                    mDay.setCurrent(maxOf(day - _mDayData[0].name.replace("日", "").toInt(), 0))
                }
                if (mHourData.size != _mHourData.size) {
                    mHourData = _mHourData
                    mHour.setData(_mHourData)
                    // Only a full 0..23 list has indexes equal to hour values, so a trimmed list
                    // is set without repositioning; the minute block below follows the same rule
                    // with 60.
                    if (mHourData.size == 24) {
                        mHour.setCurrent(hour)
                    }
                }

                if (mMinuteData.size != _mMinuteData.size) {
                    mMinuteData = _mMinuteData
                    mMinute.setData(_mMinuteData)
                    if (mMinuteData.size == 60) {
                        mMinute.setCurrent(minute)
                    }
                }
            } else {
                // Outside the current year all limits are lifted; month and day lists start at 1,
                // so their index is value minus 1, while hour and minute lists start at 0, so
                // their index equals the value.
                _mMonthData = getDate(startMonth, 12, 2)
                _mDayData = getDate(1, currentDayByYear(year), 3)
                _mHourData = getDate(startHour, 23, 4)
                _mMinuteData = getDate(startMinute, 59, 5)

                if (mMonthData.size != _mMonthData.size) {
                    mMonthData = _mMonthData
                    mMonth.setData(_mMonthData)
                    mMonth.setCurrent(month - 1)
                }

                if (mDayData.size != _mDayData.size) {
                    mDayData = _mDayData
                    mDay.setData(_mDayData)
                    mDay.setCurrent(day - 1)
                }
                if (mHourData.size != _mHourData.size) {
                    mHourData = _mHourData
                    mHour.setData(_mHourData)
                    mHour.setCurrent(hour)
                }

                if (mMinuteData.size != _mMinuteData.size) {
                    mMinuteData = _mMinuteData
                    mMinute.setData(_mMinuteData)
                    mMinute.setCurrent(minute)
                }
            }
        }
    }

    /**
     * Places all five wheels. Inside this class a five-argument call resolves to this overload,
     * because it needs no default value.
     */
    private fun setCurrentData(
        year: String,
        month: String,
        day: String,
        hour: String,
        minute: String,
    ) {
        if (year != "") {
            this.day = day.toInt()
            // Each index is the wanted value minus the number in the first entry; for a year list
            // starting at 1900, year "2024" gives index 124.
            mYear.setCurrent(year.toInt() - mYearData[0].name.replace("年", "").toInt())
            mMonth.setCurrent(month.toInt() - mMonthData[0].name.replace("月", "").toInt())
            mDay.setCurrent(day.toInt() - mDayData[0].name.replace("日", "").toInt())
            mHour.setCurrent(hour.toInt() - mHourData[0].name.replace("时", "").toInt())
            mMinute.setCurrent(minute.toInt() - mMinuteData[0].name.replace("分", "").toInt())
        } else {
            // An empty year makes the wheels show the system date and time, read as "yyyy-MM-dd"
            // and "HH:mm" and split into parts.
            val currentDate =
                TimeUtil.stampFormatToDate(TimeUtil.getSystemStamp().toString(), "yyyy-MM-dd")

            // 设置最近的时间

            val ymd = currentDate.split(Regex("-")).toTypedArray()

            val currentTime = TimeUtil.stampFormatToDate(TimeUtil.getSystemStamp().toString(), "HH:mm")

            val ms = currentTime.split(Regex(":")).toTypedArray()
            // Any parse or index failure is swallowed, leaving the wheels that were not yet set
            // where they were.
            try {
                this.day = ymd[2].toInt()
                mYear.setCurrent(ymd[0].toInt() - mYearData[0].name.replace("年", "").toInt())
                mMonth.setCurrent(ymd[1].toInt() - mMonthData[0].name.replace("月", "").toInt())
                mDay.setCurrent(ymd[2].toInt() - mDayData[0].name.replace("日", "").toInt())
                mHour.setCurrent(ms[0].toInt() - mHourData[0].name.replace("时", "").toInt())
                mMinute.setCurrent(ms[1].toInt() - mMinuteData[0].name.replace("分", "").toInt())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Pads month, day, hour and minute to two digits; year 2024, month 3, day 5, hour 9, minute 7
     * is reported as "2024", "03", "05", "09", "07".
     */
    private fun updateDays() {
        if (year != DEFAULT_VALUE && month != DEFAULT_VALUE && day != DEFAULT_VALUE && hour != DEFAULT_VALUE && minute != DEFAULT_VALUE && listener != null) {
            var monthStr = month.toString()
            var dayStr = day.toString()
            var hourStr = hour.toString()
            var minuteStr = minute.toString()
            if (month < 10) {
                monthStr = "0$monthStr"
            }
            if (day < 10) {
                dayStr = "0$dayStr"
            }
            if (hour < 10) {
                hourStr = "0$hourStr"
            }
            if (minute < 10) {
                minuteStr = "0$minuteStr"
            }
            listener?.onChange(year.toString(), monthStr, dayStr, hourStr, minuteStr)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * 为DateAndTimePicker设置当前显示的日期时间
     *
     * @param year       格式：yyyy
     * @param month      格式：MM
     * @param day        格式：dd
     * @param hour       格式：HH
     * @param minute     格式：mm
     * @param isLimitNow 是否限制选择当前时间（默认不限制），限制则只能选择当前时间之后
     */
    fun setCurrentData(
        year: String,
        month: String,
        day: String,
        hour: String,
        minute: String,
        isLimitNow: Boolean = false,
    ) {
        // All five now values come from one timestamp, so they describe a single instant; later
        // selections compare against this snapshot, not the live clock.
        val systemStamp = TimeUtil.getSystemStamp()
        nowYear =
            TimeUtil.stampFormatToDate(systemStamp.toString(), "yyyy").toInt()
        nowMonth =
            TimeUtil.stampFormatToDate(systemStamp.toString(), "MM").toInt()
        nowDay = TimeUtil.stampFormatToDate(systemStamp.toString(), "dd").toInt()
        nowHour = TimeUtil.stampFormatToDate(systemStamp.toString(), "HH").toInt()
        nowMinute = TimeUtil.stampFormatToDate(systemStamp.toString(), "mm").toInt()
        if (isLimitNow) {
            // The flag is only ever set to true here, so a later call with false leaves an earlier
            // limit in force.
            this.isLimitNow = isLimitNow
            // Years start at the current year, and months are trimmed only when the requested year
            // is the current one; day, hour and minute are trimmed later by limitNowTime on
            // selection.
            mYearData = getDate(nowYear, 2100, 1)
            mYear.setData(mYearData)
            if (year.isNotEmpty() && year.toInt() == nowYear) {
                mMonthData = getDate(nowMonth, 12, 2)
                mMonth.setData(mMonthData)
            }
        }
        setCurrentData(year, month, day, hour, minute)
    }

    // 滚轮数据变更监听器
    interface OnDateChangeListener {
        /**
         * year arrives unpadded, the other four parts as two-digit strings built in updateDays.
         */
        fun onChange(
            year: String,
            month: String,
            day: String,
            hour: String,
            minute: String,
        )
    }

    companion object {
        /**
         * Marks a selection field as not yet set, and is also passed as the style resource when
         * the attributes are read.
         */
        const val DEFAULT_VALUE = -1
    }

}
