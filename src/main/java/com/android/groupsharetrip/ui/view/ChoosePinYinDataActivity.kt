/*
 * Shows a searchable list of car brands, grouped by the first letter of their pinyin, with a side
 * letter bar for jumping. The brands arrive as a sticky EventBus event. onMoonEvent stores the
 * event and setData turns each brand into a ChoosePinYinDataBean with a name and letter, sorts the
 * list and shows it. Side bar touches scroll to the first item found in mData for a letter. Typing
 * filters mData into a new list that is sorted and shown. The screen registers with the bus in
 * initView and unregisters in finish and onDestroy.
 */
package com.android.groupsharetrip.ui.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.bean.ChoosePinYinDataBean
import com.android.groupsharetrip.ui.adapter.ChoosePinYinRecycleViewAdapter
import com.android.groupsharetrip.util.CharacterParserUtil
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.PinyinComparatorUtil
import com.android.groupsharetrip.widget.BaseEditText
import com.android.groupsharetrip.widget.SideBar

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//PinYin排序
class ChoosePinYinDataActivity : BaseActivity() {
    /**
     * Created in initData; the side bar listener uses it to scroll.
     */
    private lateinit var manager: LinearLayoutManager

    private val adapter = ChoosePinYinRecycleViewAdapter()

    //传入的数据
    private var choosePinYinDataBean: AllBusBean.ChoosePinYinDataBean? = null

    private val TAG = ChoosePinYinDataActivity::class.java.simpleName

    //展示的主数据
    private val mData = ArrayList<ChoosePinYinDataBean<Any>>()

    override fun getLayoutId(): Int {
        return R.layout.choosepinyindataactivity
    }

    override fun initData() {
        super.initData()
        manager = LinearLayoutManager(this)
        //设置方向
        manager.orientation = OrientationHelper.VERTICAL
        findViewById<RecyclerView>(R.id.choosePinYinDataActivityRecyclerView).layoutManager =
            manager
        findViewById<SideBar>(R.id.choosePinYinDataActivitySideBar).setOnTouchingLetterChangedListener(
            object : SideBar.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(s: String?) {
                    //该字母首次出现的位置
                    if (null == s) return
                    // A result of -1 means no item is found for that letter, so the list stays
                    // where it is.
                    val position: Int = CharacterParserUtil.getPositionForSection(mData, s)
                    if (position != -1) {
                        // Offset 0 puts the first item of the letter at the top of the list.
                        manager.scrollToPositionWithOffset(position, 0)
                    }
                }
            })
        findViewById<RecyclerView>(R.id.choosePinYinDataActivityRecyclerView).adapter = adapter

        //搜索
        findViewById<BaseEditText>(R.id.choosePinYinDataActivityEditText).addTextChangedListener(object :
            TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterData(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * 搜索
     */
    private fun filterData(filterStr: String) {
        var list = ArrayList<ChoosePinYinDataBean<Any>>()
        if (TextUtils.isEmpty(filterStr)) {
            // An empty search shows mData itself, so the sort below acts on the main list in
            // place; any other search builds a new list and leaves mData untouched.
            list = mData
        } else {
            list.clear()
            for (bean in mData) {
                val name = bean.name
                // An item matches if its name contains the text, or if its first spell starts with
                // the text as is, in lower case or in upper case; e.g. if the first spell is "BM",
                // both "b" and "B" match.
                if (name.indexOf(filterStr) != -1 || CharacterParserUtil.getFirstSpell(name)
                        .startsWith(filterStr)
                    || CharacterParserUtil.getFirstSpell(name).lowercase(Locale.getDefault())
                        .startsWith(filterStr)
                    || CharacterParserUtil.getFirstSpell(name)
                        .uppercase(Locale.getDefault())
                        .startsWith(filterStr)
                ) {
                    list.add(bean)
                }
            }
        }
        //根据a-z进行排序
        list.sortWith(PinyinComparatorUtil())
        adapter.setData(list)
    }

    override fun initView() {
        super.initView()
        // The subscription is sticky, so registering here delivers the last posted brand event
        // even if it was posted before this screen opened.
        EventBusUtil.register(this)
    }

    override fun finish() {
        super.finish()
        // Unregistering as soon as finish is called stops events from reaching a closing screen.
        EventBusUtil.unregister(this)
    }

    /** A screen destroyed without finish (a configuration change) leaves the event bus here. */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * POSTING runs the handler on the posting thread, and a sticky event arrives during register
     * in initView; setData updates the adapter, so events must come from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    fun onMoonEvent(bean: AllBusBean.ChoosePinYinDataBean?) {
        choosePinYinDataBean = bean
        setData()
    }

    private fun setData() {
        if (null == choosePinYinDataBean) return
        // Only types 1 and 2 are accepted; any other type leaves the shown list unchanged.
        if (choosePinYinDataBean?.type != 1 && choosePinYinDataBean?.type != 2) return
        val listCarBrandBean: List<CarBrandBean?>? = choosePinYinDataBean?.listCarBrandBean
        if (null == listCarBrandBean) return
        // Cleared first so a repeated event replaces the list instead of adding duplicates.
        mData.clear()
        ELog.e(TAG, "size:" + listCarBrandBean.size)
        for (bean in listCarBrandBean) {
            val c = ChoosePinYinDataBean<Any>()
            c.data = bean
            // A null brand still gets a row, with an empty name.
            c.name = bean?.name ?: "" //设置文字名称
            val pinyin: String = CharacterParserUtil.getSelling(bean?.name)
            // The section letter is the first character of the pinyin in upper case; e.g. a pinyin
            // of "baoma" gives "B", which is passed to getLetter.
            var sortString = pinyin.substring(0, 1)
            sortString = sortString.uppercase(Locale.getDefault()) //转为大写
            c.letter = CharacterParserUtil.getLetter(sortString)
            mData.add(c)
        }
        //根据a-z进行排序
        mData.sortWith(PinyinComparatorUtil())
        // The adapter receives mData itself, the same list the side bar searches.
        adapter.setData(mData)
    }
}
