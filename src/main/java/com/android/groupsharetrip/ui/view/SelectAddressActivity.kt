/*
 * Lets the user pick an address, either by typing a keyword that is searched with Baidu POI search
 * inside the selected city or by tapping a saved history entry. Each edit of the search box resets
 * paging and issues a fresh city search. Pull-to-refresh repeats page zero, and load-more asks for
 * the next page, whose results are merged into one accumulated list and shown with a new adapter.
 * History is kept in SPHelper as a JSON array under "historySelectAddress", shown ten entries at a
 * time and reordered so the latest pick comes first. A pick is either posted through EventBusUtil
 * or returned to the caller as an activity result, depending on the "sign" extra, and the activity
 * then finishes.
 */
package com.android.groupsharetrip.ui.view

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.bean.AddressBean
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.LocationBean
import com.android.groupsharetrip.ui.adapter.BaiDuPoiAddressSelectAdapter
import com.android.groupsharetrip.ui.adapter.BaiDuPoiHistoryAddressAdapter
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.LocationUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.ViewUtil
import com.android.groupsharetrip.widget.BaseEditText
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.citypicker.CityPicker
import com.android.groupsharetrip.widget.citypicker.adapter.OnPickListener
import com.android.groupsharetrip.widget.citypicker.model.City
import com.android.groupsharetrip.widget.citypicker.model.HotCity
import com.android.groupsharetrip.widget.citypicker.model.LocatedCity
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Acts as its own click handler, text watcher and refresh/load-more listener; onClick tells the
 * click sources apart by comparing the view with findViewById results.
 */
class SelectAddressActivity : BaseActivity(), View.OnClickListener, TextWatcher, OnRefreshLoadMoreListener {
    private val TAG = "SelectAddressActivity"
    private var searchAddressAdapter: BaiDuPoiAddressSelectAdapter? = null
    /**
     * Page index sent with each POI search: reset to 0 for new text or a refresh, and raised by
     * one for each load-more.
     */
    private var searchPageNum = 0
    /**
     * Results of every page loaded for the current text; cleared on new text or refresh, and
     * appended to in onGetPoiResult.
     */
    private var arrayListSearchAddress: ArrayList<PoiInfo> = ArrayList()
    /**
     * Entries the history list shows: the first ten stored ones, growing by ten with each "more"
     * click.
     */
    private var histroyAddressList: ArrayList<AddressBean.SearchAddressListBean> = ArrayList()
    /**
     * City the search is limited to; it starts from LocationUtil.getLocation() and is replaced
     * when a non-null city is picked.
     */
    private var selectCity:LocationBean? = LocationUtil.getLocation()
    private val searchPageSize = 20
    /**
     * Read from the intent extra "data", defaulting to 2 when the extra or the intent is missing;
     * 2 selects the end-address hint and any other value the start-address hint.
     */
    private val getData:Int by lazy {
        intent?.getIntExtra("data",2)?:2
    }
    /**
     * Replaced by onBaiDuSearchPoiListener for each new non-empty text; the one in use at the end
     * is destroyed in onDestroy.
     */
    private var mPoiSearch:PoiSearch = PoiSearch.newInstance()

    /**
     * The caller's route for a pick: null or blank posts an event, and the two known sign strings
     * return an activity result.
     */
    private val sign by lazy {
        intent.getStringExtra("sign")
    }

    /**
     *  手动搜索地址
     */
    private fun onBaiDuSearchPoiListener(){
        // Shows the result frame before the first response arrives.
        findViewById<FrameLayout>(R.id.selectAddressActivityFl).visibility = View.VISIBLE
        // A new PoiSearch takes the place of the earlier one, destroyed with its pending searches,
        // so results for an earlier keyword don't come in after the list is cleared.
        val listener =  object : OnGetPoiSearchResultListener {
            // Called once per finished request, for first pages and load-more pages alike; the
            // list is appended to, not replaced, so a new keyword depends on the caller clearing
            // it first.
            override fun onGetPoiResult(result:PoiResult?) {
                //获取POI检索结果
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    result.allPoi.let {
                        val addressList = it as ArrayList<PoiInfo>
                        // Drops from the new page any POI whose uid is already listed, then
                        // appends the rest. For example, with A and B shown and a page of B and C,
                        // B is removed and only C is added. Each removal is followed at once by
                        // break, so the inner loop never continues over the changed list.
                        for (info in arrayListSearchAddress){
                            for (i in addressList){
                                if (info.uid == i.uid){
                                    addressList.remove(i)
                                    break
                                }
                            }
                        }
                        arrayListSearchAddress.addAll(addressList)
                        // Logs every accumulated POI, not only the new page.
                        for (i in arrayListSearchAddress){
                            val poiName: String? = i.name
                            val poiAddress: String? = i.address
                            val poiPos: LatLng? = i.location //百度坐标
                            Log.i(TAG,"地点名称：$poiName, 地址：$poiAddress , 经纬度：$poiPos")
                        }
                        // The layout manager and adapter are rebuilt on each response, which also
                        // attaches a fresh pick listener.
                        if (arrayListSearchAddress.size > 0){
                            findViewById<RecyclerView>(R.id.selectAddressActivityList)?.layoutManager = LinearLayoutManager(this@SelectAddressActivity,LinearLayoutManager.VERTICAL,false)
                            searchAddressAdapter = BaiDuPoiAddressSelectAdapter(arrayListSearchAddress)
                            findViewById<RecyclerView>(R.id.selectAddressActivityList)?.adapter = searchAddressAdapter
                            searchAddressAdapter?.setChooseAddressListener {
                                // This activity watches the search box, so setting the picked name
                                // here runs onTextChanged and starts a search for that name. The
                                // pick is then saved to history before it is routed.
                                findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress).setText(it.name)
                                val addressSearch = AddressBean.SearchAddressListBean().onPoiInfoTypeConversionAddressBeanType(it) as AddressBean.SearchAddressListBean
                                updateHistoryListJson(addressSearch)
                                // With a null or blank sign, the pick goes out as an event, and
                                // postHomeBean finishes the activity.
                                if(sign == null || sign?.isBlank() == true) {
                                    postHomeBean(addressSearch) //Home 发布事件
                                }else{
                                    // Start and end picks are told apart by both the extra key and
                                    // the result code: "startData" with 0, "endData" with 1. Any
                                    // other sign finishes without a result being set here.
                                    if (sign == "jump_search_start_sign"){
                                        val intent = Intent()
                                        intent.putExtra("startData", addressSearch)
                                        setResult(0, intent);
                                    } else if (sign == "jump_search_end_sign"){
                                        val intent = Intent()
                                        intent.putExtra("endData", addressSearch)
                                        setResult(1, intent);
                                    }
                                    finish()
                                }
                            }
                        }else{
                            Log.e(TAG,"数据为空")
                        }
                    }
                }
                // Runs for failed and empty responses too. The tips view shows EMPTY when nothing
                // has accumulated, and both the refresh and load-more spinners are stopped,
                // whichever one started the request.
                findViewById<LoadTipsView>(R.id.selectAddressActivityLTV).setState(if (arrayListSearchAddress.size == 0) State.EMPTY else State.SUCCESS)
                findViewById<SmartRefreshLayout>(R.id.selectAddressActivityRefresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.selectAddressActivityRefresh).finishLoadMore()
            }
            // Indoor and detail results are not used.
            override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
            }
            override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
            }
            override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
                //获取Place详情页检索结果
            }
        }
        mPoiSearch.destroy()
        mPoiSearch = PoiSearch.newInstance()
        mPoiSearch.setOnGetPoiSearchResultListener(listener)
    }

    /**
     * 搜索历史地址记录
     */
    private fun onHistoryRecord() {
        // Reads the saved history, newest first, in the order updateHistoryListJson writes it.
        val addressList = SPHelper.fromJsonArray("historySelectAddress", AddressBean.SearchAddressListBean::class.java)
        histroyAddressList.clear()
        if(!addressList.isNullOrEmpty()){
            // With more than ten stored entries, only the first ten are shown and the "more" row
            // appears. For example, 14 stored gives 10 shown with the row visible.
            if (addressList.size > 10){
                histroyAddressList.addAll(addressList.take(10))
                findViewById<LinearLayout>(R.id.selectAddressActivityLlMoreHistory).visibility = View.VISIBLE
            }else{
                histroyAddressList.addAll(addressList)
                findViewById<LinearLayout>(R.id.selectAddressActivityLlMoreHistory).visibility = View.GONE

            }
            findViewById<NestedScrollView>(R.id.selectAddressActivityNsvHistory).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.selectAddressActivityHistoryList).visibility = View.VISIBLE
        }
        // The adapter is built over histroyAddressList; the "more" handler later refills that list
        // and calls notifyDataSetChanged on the list's adapter.
        findViewById<RecyclerView>(R.id.selectAddressActivityHistoryList)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        val adapter = BaiDuPoiHistoryAddressAdapter(histroyAddressList)
        findViewById<RecyclerView>(R.id.selectAddressActivityHistoryList).adapter = adapter
        adapter.notifyDataSetChanged()
        // A history pick takes the same route as a search pick: the text is set, the history is
        // reordered, then an event or an activity result is sent.
        adapter.setChooseAddressListener {
            findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress).setText(it.name)
            updateHistoryListJson(it)
            if(sign == null || sign?.isBlank() == true) {
                postHomeBean(it) //Home 发布事件
            }else{
                if (sign == "jump_search_start_sign"){
                    val intent = Intent()
                    intent.putExtra("startData", it)
                    setResult(0, intent);
                } else if (sign == "jump_search_end_sign"){
                    val intent = Intent()
                    intent.putExtra("endData", it)
                    setResult(1, intent);
                }
                finish()
            }
        }
    }

    /**
     * Sends event type 2 carrying the picked address. finish() only schedules the close, so the
     * post on the next line still runs.
     */
    private fun postHomeBean(address: AddressBean.SearchAddressListBean) {
        val homeFragmentBean = AllBusBean.HomeFragmentBean()
        homeFragmentBean.type = 2
        homeFragmentBean.searchAddressListBean = address
        finish()
        EventBusUtil.post(homeFragmentBean)
    }

    /**
     * 搜索 当前城市 地址
     */
    private fun searchAddress(address: String): Boolean {
        // Switches from the history or empty panel to the result frame, then issues an
        // asynchronous request whose response reaches the listener installed by
        // onBaiDuSearchPoiListener. cityLimit(true) keeps results inside selectCity's city. Always
        // returns true.
        findViewById<AppCompatImageView>(R.id.selectAddressActivityIvClearSearch).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.selectAddressActivityNsvHistory).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.selectAddressCtlNotAddress).visibility = View.GONE
        findViewById<FrameLayout>(R.id.selectAddressActivityFl).visibility = View.VISIBLE
        mPoiSearch.searchInCity(
            PoiCitySearchOption()
                .city(selectCity?.city)
                .cityLimit(true)
                .keyword(address)
                .pageNum(searchPageNum)
                .pageCapacity(searchPageSize))
        return true
    }
    /**
     * 判断搜索历史是否为空
     */
    private fun showEmptyOrHistory(){
        // Used when no search text is shown. The result frame is hidden either way, and either the
        // history panel or the no-address panel appears, depending on whether histroyAddressList
        // has entries.
        if (histroyAddressList.size == 0){
            findViewById<NestedScrollView>(R.id.selectAddressActivityNsvHistory).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.selectAddressCtlNotAddress).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.selectAddressActivityFl).visibility = View.GONE
        }else{
            findViewById<NestedScrollView>(R.id.selectAddressActivityNsvHistory).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.selectAddressCtlNotAddress).visibility = View.GONE
            findViewById<FrameLayout>(R.id.selectAddressActivityFl).visibility = View.GONE
        }
    }
    /**
     * 选择地址后更新保存历史SP
     */
    private fun updateHistoryListJson(address: AddressBean.SearchAddressListBean) {
        // Moves the picked address to the front and removes any older entry with the same poiId.
        // For example, stored X, Y, Z with a pick of Y becomes Y, X, Z, and a new W gives W, X, Y,
        // Z. The stored count has no upper bound.
        val list: List<AddressBean.SearchAddressListBean> = SPHelper.fromJsonArray(
            "historySelectAddress",
            AddressBean.SearchAddressListBean::class.java
        )
        val sortedList = list.filter { item -> item.poiId != address.poiId }.toMutableList()
        sortedList.add(0, address)
        val json = Gson().toJson(sortedList)
        SPHelper.put(
            "historySelectAddress",
            json
        )
    }

    override fun initData() {
        super.initData()
        findViewById<SmartRefreshLayout>(R.id.selectAddressActivityRefresh).setOnRefreshLoadMoreListener(this)
        TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.selectAddressTvCityBtn), selectCity?.city)
        // Order matters: onHistoryRecord fills histroyAddressList before showEmptyOrHistory checks
        // its size.
        onHistoryRecord()
        showEmptyOrHistory()
    }
    override fun initView() {
        super.initView()
        findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress).setHint(resources.getString(if (getData == 2)R.string.please_input_end_address else R.string.please_input_start_address))
        findViewById<AppCompatTextView>(R.id.selectAddressTvCityBtn).setOnClickListener(this)
        // Every edit of the search box, typed or set in code, calls onTextChanged.
        findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress).addTextChangedListener(this)
        findViewById<LinearLayout>(R.id.selectAddressActivityLlHistoryClear).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.selectAddressActivityIvClearSearch).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.selectAddressActivityIvClearSearch).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.selectAddressActivityLlMoreHistory).setOnClickListener(this)

    }
    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(view: View) {
        // The first branch whose view matches handles the click.
        if(view == findViewById<AppCompatTextView>(R.id.selectAddressTvCityBtn)){
            // 创建城市选择器实例
            CityPicker.from(this)
                .enableAnimation(true)
                .setLocatedCity(LocatedCity(selectCity?.city, selectCity?.province, selectCity?.streetNum))
                .setHotCities(ArrayList())
                .setOnPickListener(object : OnPickListener {
                    override fun onPick(position: Int, data: City?) {
                        // Cities picked earlier, saved under "historySelectCities"; the picker
                        // itself is given an empty hot-city list.
                        val hotCityList = SPHelper.fromJsonArray("historySelectCities", HotCity::class.java)

                        val newHotCityList = ArrayList<HotCity>()
                        newHotCityList.addAll(hotCityList)
                        //用户是否已拥有该城市
                        var isCity = true
                        // isCity stays true only if no saved city has the picked name, so each
                        // name is appended only once. A null pick is compared as an empty name.
                        for (hotCity in newHotCityList){
                            if (hotCity.name == data?.name ?: ""){
                                isCity = false
                            }
                        }
                        val locationBean = LocationBean()
                        // A null pick leaves selectCity and the saved city list unchanged.
                        if (data != null){
                            locationBean.province = data.province
                            locationBean.city = data.name
                            locationBean.streetNum = data.code
                            selectCity = locationBean
                            if (isCity){
                                newHotCityList.add(HotCity(data.name, data.province, data.code))
                                val json = Gson().toJson(newHotCityList)
                                SPHelper.put("historySelectCities", json)
                            }
                        }
                        searchPageNum = 1
                        TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.selectAddressTvCityBtn), selectCity?.city)
                        TextUtil.tvSetText(findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress), "")
                    }

                    override fun onCancel() {

                    }

                    override fun onLocate() {

                    }

                }).show()
        } else if (view == findViewById<LinearLayout>(R.id.selectAddressActivityLlHistoryClear)){
            // Clears both the stored history and the shown list, then shows the no-address panel,
            // since the list is now empty.
            SPHelper.remove("historySelectAddress")
            histroyAddressList.clear()
            findViewById<LinearLayout>(R.id.selectAddressActivityLlMoreHistory).visibility = View.GONE
            showEmptyOrHistory()
        }else if (view == findViewById<LinearLayout>(R.id.selectAddressActivityLlMoreHistory)){
            val addressList = SPHelper.fromJsonArray("historySelectAddress", AddressBean.SearchAddressListBean::class.java)
            if (addressList.isNotEmpty()){
                // Grows the shown history by ten. For example, with 25 stored and 10 shown, one
                // click shows 20 and the next shows 25, at which point the row hides because
                // everything is shown.
                val newHistoryList = if (histroyAddressList.size < addressList.size){
                    addressList.take(histroyAddressList.size + 10)
                }else{
                    addressList
                }
                if (newHistoryList.size >= addressList.size){
                    findViewById<LinearLayout>(R.id.selectAddressActivityLlMoreHistory).visibility = View.GONE
                }
                histroyAddressList.clear()
                histroyAddressList.addAll(newHistoryList)
                findViewById<RecyclerView>(R.id.selectAddressActivityHistoryList).adapter?.notifyDataSetChanged()
            }
        }else if (view == findViewById<AppCompatImageView>(R.id.selectAddressActivityIvClearSearch)){
            TextUtil.tvSetText(findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress), "")
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Keeps the accumulated results and asks for the next page of the same trimmed text;
        // duplicates are filtered out in onGetPoiResult.
        searchPageNum ++
        searchAddress(findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress).text.toString().trim())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        ViewUtil.setLoadMore(findViewById<SmartRefreshLayout>(R.id.selectAddressActivityRefresh),searchPageNum, null)
        // Restarts from page 0 with an empty list for the current text.
        searchPageNum = 0
        val content = findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress).text.toString().trim()
        arrayListSearchAddress.clear()
        searchAddress(content)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs on every edit, and resets the results and paging before anything else.
        findViewById<LoadTipsView>(R.id.selectAddressActivityLTV).setState(State.LOADING)
        arrayListSearchAddress.clear()
        searchPageNum = 0
        val content = findViewById<BaseEditText>(R.id.selectAddressActivityEtSearchAddress).text.toString().trim()
        // Non-empty text gets a new PoiSearch and listener, then a page-0 search. Empty text hides
        // the clear icon and shows the history or the no-address panel.
        if (content.isNotEmpty()){
            onBaiDuSearchPoiListener()
            searchAddress(content)
        }else{
            findViewById<AppCompatImageView>(R.id.selectAddressActivityIvClearSearch).visibility = View.GONE
            showEmptyOrHistory()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.select_address_activity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the PoiSearch in use at the end; earlier ones were destroyed when they were
        // replaced.
        mPoiSearch.destroy()
    }

}
