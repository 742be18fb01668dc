/*
 * Shows a bottom-anchored, near-full-screen dialog for picking a city, with a search box, a
 * sectioned list and a side letter index. Views are bound in onCreateView and the window is sized
 * in onStart. On the first onResume the list is filled after a short delay. City data is read from
 * a cached bean in SPHelper, filled from the bundled city.json when absent, then flattened and
 * sorted by pinyin initial. Typing re-runs searchDistrict, which swaps the list held by the
 * adapter and by the section decoration. Picks, cancels and locate requests go to the
 * OnPickListener.
 */
package com.android.groupsharetrip.widget.citypicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.groupsharetrip.R;
import com.android.groupsharetrip.util.CharacterParserUtil;
import com.android.groupsharetrip.util.SPHelper;
import com.android.groupsharetrip.widget.LoadTipsView;
import com.android.groupsharetrip.widget.State;
import com.android.groupsharetrip.widget.TitleBarView;
import com.android.groupsharetrip.widget.citypicker.adapter.CityListAdapter;
import com.android.groupsharetrip.widget.citypicker.adapter.InnerListener;
import com.android.groupsharetrip.widget.citypicker.adapter.OnPickListener;
import com.android.groupsharetrip.widget.citypicker.adapter.decoration.SectionItemDecoration;
import com.android.groupsharetrip.widget.citypicker.db.DBManager;
import com.android.groupsharetrip.widget.citypicker.model.AllCityBean;
import com.android.groupsharetrip.widget.citypicker.model.City;
import com.android.groupsharetrip.widget.citypicker.model.HotCity;
import com.android.groupsharetrip.widget.citypicker.model.LocatedCity;
import com.android.groupsharetrip.widget.citypicker.util.AssetsUtil;
import com.android.groupsharetrip.widget.citypicker.util.ScreenUtil;
import com.android.groupsharetrip.widget.citypicker.view.SideIndexBar;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;

/**
 * 描述	      ${选择城市dialog}$
 *
 */

public class CityPickerDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener, SideIndexBar.OnIndexTouchedChangedListener, InnerListener {

    private TitleBarView mTitleBarView;
    private LinearLayout cityPickerDialogFragmentLl;
    private EditText mSearchBox;
    private ImageView mClearAllBtn;
    private TextView mCancelBtn;

    private DBManager dbManager;
    private RecyclerView mRecyclerView;
    private TextView mOverlayTextView;
    private SideIndexBar mIndexBar;

    private View mEmptyView;

    /**
     * Full list in display order: the located city, the history header, then every city; kept so
     * that clearing the search can restore it without re-reading the data.
     */
    private List<City> mAllCities;
    /**
     * Rows now shown; in full-list mode this is the same list object as mAllCities, not a copy.
     */
    private List<City> mResults;
    private List<HotCity> mHotCities;
    private CityListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private LocatedCity mLocatedCity;
    /**
     * CityListAdapter.LOCATING or SUCCESS, chosen in initData by whether a located city was set
     * before then.
     */
    private int locateState;
    private OnPickListener mOnPickListener;
    /**
     * "中国" acts as the full-list marker for searchDistrict; any other text is matched as a
     * substring of city names.
     */
    private String searchKeyword = "";
    private LoadTipsView cityPickerDialogFragmentLtv;

    private boolean enableAnim = false;
    private int mAnimStyle = R.style.DefaultCityPickerAnimation;

    /**
     * Filled by measure() in onStart; onStart uses them for the window size.
     */
    private int height;
    private int width;
    private View mContentView;

    /**
     * The flag goes into the arguments so it survives fragment recreation. onCreate reads it back.
     */
    public static CityPickerDialogFragment newInstance(boolean enableAnim) {
        CityPickerDialogFragment fragment = new CityPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cp_enable_anim", enableAnim);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnPickListener(OnPickListener listener) {
        // Needed before the dialog is shown; with no listener, picks, cancels and locate requests
        // are dropped silently.
        this.mOnPickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CityPickerStyle);
        // Read here so that onStart already applies the animation.
        enableAnim = getArguments() != null && getArguments().getBoolean("cp_enable_anim");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.cp_dialog_city_picker, container, false);
        initView();

        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog still handle Back and close itself; the listener
                // only gets an extra onCancel.
                if (keyCode == KeyEvent.KEYCODE_BACK && mOnPickListener != null) {
                    mOnPickListener.onCancel();
                }
                return false;
            }
        });

        measure();


        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.setGravity(Gravity.BOTTOM);
            // The window takes the whole real screen height minus the status bar; bottom gravity
            // puts the free strip at the top.
            window.setLayout(width, height - ScreenUtil.getStatusBarHeight(getActivity()));
            if (enableAnim) {
                window.setWindowAnimations(mAnimStyle);
            }
        }
    }

    private void measure() {
        // getRealMetrics includes the system bars, so on these versions the size is the whole
        // physical screen. The older branch gets the app-visible size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            height = metrics.heightPixels;
            width = metrics.widthPixels;
        } else {
            // 使用老版本的dm获取手机的真实宽高
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and its listeners are set up on the first resume only; a later resume keeps them.
        if (mRecyclerView.getAdapter() == null) {
            cityPickerDialogFragmentLtv.setState(State.LOADING);
            (new Handler()).postDelayed(this::initData, 100);
        }

    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read again here although onCreate already set the flag; the value is the same.
            enableAnim = bundle.getBoolean("cp_enable_anim");
        }
        searchKeyword = "中国";
        // History cities are loaded from SPHelper only when setHotCities supplied nothing. A read
        // failure leaves an empty list and is only printed.
        if (mHotCities == null || mHotCities.isEmpty()) {
            mHotCities = new ArrayList<>();
            try {
                //读取历史选择城市
                List<HotCity> hotCities = SPHelper.INSTANCE.fromJsonArray("historySelectCities", HotCity.class);
                mHotCities.clear();
                mHotCities.addAll(hotCities);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mLocatedCity == null) {
            // Placeholder row until locationChanged delivers a real city; state LOCATING tells the
            // adapter to show it as in progress.
            mLocatedCity = new LocatedCity("正在定位…", "未知","0");
            // 定位中
            locateState = CityListAdapter.LOCATING;
        } else {
            // 定位成功
            locateState = CityListAdapter.SUCCESS;
        }
        // The adapter must exist before searchDistrict, which pushes the real rows into it with
        // updateData.
        initViews();
        searchDistrict(searchKeyword);

    }

    private void initViews() {
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Added at index 0 on purpose: searchDistrict and afterTextChanged cast
        // getItemDecorationAt(0) to SectionItemDecoration.
        mRecyclerView.addItemDecoration(new SectionItemDecoration(getActivity(), mAllCities), 0);

        // mAllCities is still null here on the first run; the rows arrive through updateData in
        // searchDistrict right after this.
        mAdapter = new CityListAdapter(getActivity(), mAllCities, mHotCities, locateState);
        mAdapter.autoLocate(true);
        mAdapter.setInnerListener(this);
        mAdapter.setLayoutManager(mLayoutManager);
        mAdapter.setLocation(mLocatedCity);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The location row is refreshed only when scrolling stops, not on every scroll
                    // frame.
                    mAdapter.refreshLocationItem();
                }
            }
        });

        mIndexBar.setNavigationBarHeight(ScreenUtil.getNavigationBarHeight(getActivity()));
        mIndexBar.setOverlayTextView(mOverlayTextView).setOnIndexChangedListener(this);
        mSearchBox.addTextChangedListener(this);
        mCancelBtn.setOnClickListener(this);
        mClearAllBtn.setOnClickListener(this);
        mTitleBarView.setOnLeftClickListener(this::bindDismissOnClick);
        // Each touch hook hides the keyboard and returns false so the touch still reaches the
        // view's normal handling.
        cityPickerDialogFragmentLl.setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.hideSoftInput(mSearchBox);
            return false;
        });

        mIndexBar.setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.hideSoftInput(mSearchBox);
            return false;
        });

        mRecyclerView.setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.hideSoftInput(mSearchBox);
            return false;
        });
        cityPickerDialogFragmentLtv.setState(State.LOADING);

    }

    /**
     * Ensures the "Load_City_Info" entry exists. A failed or missing cached read falls back to
     * parsing assets/city.json and storing it. All errors are swallowed, so callers can still find
     * no entry.
     */
    private void loadAreaInfo() {
        List<AllCityBean.CityAllBean> fromRam = null;
        try {
            fromRam = SPHelper.INSTANCE.getData("Load_City_Info", AllCityBean.class).getData();
        }catch (Exception e){

        }

        if (fromRam == null) {
            try {
                AllCityBean allCityBean;
                String data = AssetsUtil.getFromAssets(requireContext(), "city.json");
                allCityBean = new Gson().fromJson(data, AllCityBean.class);
                SPHelper.INSTANCE.put("Load_City_Info", allCityBean);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Flattens province → city into City rows that carry the province name and the pinyin
     * initials, then sorts them by first letter.
     */
    private List<City> getChinaCities() {
        loadAreaInfo();
        List<City> mData = new ArrayList<>();
        AllCityBean allCityBean = SPHelper.INSTANCE.getData("Load_City_Info", AllCityBean.class);
        for (AllCityBean.CityAllBean cityAllBean : allCityBean.getData()) {
            String province = cityAllBean.getProvinceName();
            for (AllCityBean.CityAllBean.MallCityListBean mallBean : cityAllBean.getMallCityList()) {
                Log.i("---city",mallBean.getCityName() + " code: " + mallBean.getCityCode() + " pinyin: " + toPinYin(mallBean.getCityName()));
                mData.add(new City(mallBean.getCityName(), province, toPinYin(mallBean.getCityName()), mallBean.getCityCode()));
            }
        }
        Collections.sort(mData, new CityComparator());
        return mData;
    }

    /**
     * Same walk as getChinaCities, keeping only cities whose name contains the keyword; the match
     * is a plain substring test.
     */
    private List<City> getSearchCities(String searchKeyword) {
        loadAreaInfo();
        List<City> mData = new ArrayList<>();
        AllCityBean allCityBean = SPHelper.INSTANCE.getData("Load_City_Info", AllCityBean.class);
        for (AllCityBean.CityAllBean cityAllBean : allCityBean.getData()) {
            String province = cityAllBean.getProvinceName();
            for (AllCityBean.CityAllBean.MallCityListBean mallBean : cityAllBean.getMallCityList()) {
                if(mallBean.getCityName().contains(searchKeyword)){
                    Log.i("---search",mallBean.getCityName() + " code: " + mallBean.getCityCode() + " pinyin: " + toPinYin(mallBean.getCityName()));
                    mData.add(new City(mallBean.getCityName(), province, toPinYin(mallBean.getCityName()), mallBean.getCityCode()));
                }

            }
        }
        Collections.sort(mData, new CityComparator());
        return mData;
    }

    private String toPinYin(String cityName){
        // Uses the spelling returned by CharacterParserUtil.getFirstSpell, upper-cased, so the
        // comparator and index bar compare capital letters.
        return CharacterParserUtil.getFirstSpell(cityName).toUpperCase();
    }

    public void searchDistrict(String searchKeyword) {
        List<City> mData;
        // Exact match on the marker; a user who types "中国" also gets the full list instead of a
        // filter.
        if ("中国".equals(searchKeyword)) {
            mData = getChinaCities();
        } else {
            mData = getSearchCities(searchKeyword);
        }

        cityPickerDialogFragmentLtv.setState(State.SUCCESS);

        if ("中国".equals(searchKeyword)) {
            mClearAllBtn.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            this.mAllCities = mData;
            // Two header rows go before the sorted cities: index 0 is the located city, index 1 a
            // HotCity titled "历史城市" that stands for the history block.
            this.mAllCities.add(0, mLocatedCity);
            this.mAllCities.add(1, new HotCity("历史城市", "未知","0"));
            mResults = this.mAllCities;
            ((SectionItemDecoration) mRecyclerView.getItemDecorationAt(0)).setData(mResults);
            mAdapter.updateData(mResults);
        } else {
            mClearAllBtn.setVisibility(View.VISIBLE);
            mResults = mData;
            ((SectionItemDecoration) mRecyclerView.getItemDecorationAt(0)).setData(mResults);
            // With no match only the empty view is shown; updateData is skipped, so the adapter
            // keeps the rows it had before.
            if (mResults == null || mResults.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mAdapter.updateData(mResults);
            }
        }
        mRecyclerView.scrollToPosition(0);

        cityPickerDialogFragmentLtv.setState(State.SUCCESS);

    }

    private void initView() {
        mRecyclerView = mContentView.findViewById(R.id.cp_city_recyclerview);
        mEmptyView = mContentView.findViewById(R.id.cp_empty_view);
        mOverlayTextView = mContentView.findViewById(R.id.cp_overlay);
        mIndexBar = mContentView.findViewById(R.id.cp_side_index_bar);
        mSearchBox = mContentView.findViewById(R.id.cp_search_box);
        mCancelBtn = mContentView.findViewById(R.id.cp_cancel);
        mClearAllBtn = mContentView.findViewById(R.id.cp_clear_all);
        mTitleBarView = mContentView.findViewById(R.id.cityPickerDialogFragmentTbv);
        cityPickerDialogFragmentLl = mContentView.findViewById(R.id.cityPickerDialogFragmentLl);
        cityPickerDialogFragmentLtv = mContentView.findViewById(R.id.cityPickerDialogFragmentLtv);
    }


    /**
     * Lets the host push a located city and state into the list later; it relies on mAdapter,
     * which initData creates.
     */
    public void locationChanged(LocatedCity location, int state) {
        mAdapter.updateLocateState(location, state);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        searchKeyword = keyword;
        // Empty text restores the stored full list, headers included, without reading the city
        // data again.
        if (TextUtils.isEmpty(keyword)) {
            mClearAllBtn.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mResults = mAllCities;
            ((SectionItemDecoration) mRecyclerView.getItemDecorationAt(0)).setData(mResults);
            mAdapter.updateData(mResults);
        } else {
            cityPickerDialogFragmentLtv.setState(State.LOADING);
            mClearAllBtn.setVisibility(View.VISIBLE);
            // The search runs at once on each edit, on the main thread, rebuilding the list from
            // the cached data each time.
            searchDistrict(keyword);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_cancel:
                KeyboardUtils.hideSoftInput(mSearchBox);
                dismiss();
                if (mOnPickListener != null) {
                    // Cancel closes the dialog first and then tells the listener; Back also
                    // reports onCancel, through the key listener in onStart.
                    mOnPickListener.onCancel();
                }
                break;
            case R.id.cp_clear_all:
                // Setting empty text fires afterTextChanged, whose empty branch restores the full
                // list and hides this button.
                mSearchBox.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss(int position, City data) {
        KeyboardUtils.hideSoftInput(mSearchBox);
        CityPickerDialogFragment.this.dismiss();
        if (mOnPickListener != null) {
            mOnPickListener.onPick(position, data);
        }
    }

    /**
     * Given to TitleBarView as a Kotlin function; it only installs a click listener that closes
     * the dialog. The Unit result is unused and returned as null.
     */
    public Unit bindDismissOnClick(View layout) {
        layout.setOnClickListener(view -> {
            KeyboardUtils.hideSoftInput(mSearchBox);
            CityPickerDialogFragment.this.dismiss();
        });
        return null;
    }

    public void setHotCities(List<HotCity> data) {
        // Null or empty input is ignored, so initData falls back to the stored history.
        if (data != null && !data.isEmpty()) {
            this.mHotCities = data;
        }
    }

    public void setLocatedCity(LocatedCity location) {
        this.mLocatedCity = location;
    }

    @SuppressLint("ResourceType")
    public void setAnimationStyle(int style) {
        // Zero or a negative value keeps the current style, DefaultCityPickerAnimation by default;
        // it only takes effect when enableAnim was set.
        this.mAnimStyle = (style <= 0) ? mAnimStyle : style;
    }

    @Override
    public void onIndexChanged(String index, int position) {
        // The adapter finds and scrolls to the section for the touched letter; position is not
        // used.
        mAdapter.scrollToSection(index);
    }

    @Override
    public void locate() {
        if (mOnPickListener != null){
            mOnPickListener.onLocate();
        }
    }

    /**
     * Orders cities by the first pinyin letter alone. Collections.sort is stable, so cities with
     * the same initial keep their order from the data file. For example, "SH" and "SZ" both
     * compare as "S" and give 0, so they stay in file order.
     */
    public class CityComparator implements Comparator<City> {
        private CityComparator() {
        }

        @Override
        public int compare(City o1, City o2) {
            return o1.getPinyin().substring(0, 1).compareTo((o2.getPinyin().substring(0, 1)));
        }
    }
}
