package com.android.groupsharetrip.widget.citypicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.groupsharetrip.R;
import com.android.groupsharetrip.widget.citypicker.adapter.decoration.GridItemDecoration;
import com.android.groupsharetrip.widget.citypicker.model.City;
import com.android.groupsharetrip.widget.citypicker.model.HotCity;
import com.android.groupsharetrip.widget.citypicker.model.LocatedCity;
import com.android.groupsharetrip.widget.citypicker.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表：第一行为定位城市，第二行为历史城市（网格），其后为按字母排序的城市
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int LOCATING = 123;
    public static final int SUCCESS = 132;
    public static final int FAILURE = 321;

    private static final int VIEW_TYPE_LOCATION = 10;
    private static final int VIEW_TYPE_HOT = 11;
    private static final int VIEW_TYPE_DEFAULT = 12;

    private final Context mContext;
    private List<City> mData;
    private final List<HotCity> mHotData;
    private int locateState;
    private LocatedCity mLocatedCity;
    private InnerListener mInnerListener;
    private LinearLayoutManager mLayoutManager;
    private boolean stateChanged;
    private boolean autoLocate;

    public CityListAdapter(Context context, List<City> data, List<HotCity> hotData, int state) {
        this.mContext = context;
        this.mData = data == null ? new ArrayList<>() : data;
        this.mHotData = hotData == null ? new ArrayList<>() : hotData;
        this.locateState = state;
    }

    /**
     * 定位行显示为“定位中”时，是否自动请求定位
     */
    public void autoLocate(boolean auto) {
        this.autoLocate = auto;
    }

    public void setInnerListener(InnerListener listener) {
        this.mInnerListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        this.mLayoutManager = manager;
    }

    public void setLocation(LocatedCity location) {
        this.mLocatedCity = location;
    }

    public void updateData(List<City> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /**
     * 定位结果：更新定位行
     */
    public void updateLocateState(LocatedCity location, int state) {
        this.mLocatedCity = location;
        this.locateState = state;
        if (!mData.isEmpty() && mData.get(0) instanceof LocatedCity) {
            mData.set(0, location);
        }
        stateChanged = true;
        refreshLocationItem();
    }

    /**
     * 定位状态变化后刷新定位行（列表停止滚动时调用）
     */
    public void refreshLocationItem() {
        if (stateChanged && !mData.isEmpty() && mData.get(0) instanceof LocatedCity) {
            stateChanged = false;
            notifyItemChanged(0);
        }
    }

    /**
     * 滚动到索引对应的分组
     */
    public void scrollToSection(String index) {
        if (mLayoutManager == null || index == null || mData.isEmpty()) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            City city = mData.get(i);
            boolean match;
            if ("定位".equals(index)) {
                match = city instanceof LocatedCity;
            } else if ("历史".equals(index)) {
                match = city instanceof HotCity;
            } else {
                match = !(city instanceof LocatedCity) && !(city instanceof HotCity) && index.equals(city.getSection());
            }
            if (match) {
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        City city = mData.get(position);
        if (city instanceof LocatedCity) {
            return VIEW_TYPE_LOCATION;
        }
        if (city instanceof HotCity) {
            return VIEW_TYPE_HOT;
        }
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEW_TYPE_LOCATION) {
            return new TextHolder(inflater.inflate(R.layout.cp_list_item_location_layout, parent, false), R.id.cp_list_item_location);
        }
        if (viewType == VIEW_TYPE_HOT) {
            View view = inflater.inflate(R.layout.cp_list_item_hot_layout, parent, false);
            RecyclerView recyclerView = view.findViewById(R.id.cp_hot_list);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new GridItemDecoration(3, ScreenUtil.dp2px(mContext, 12)));
            return new HotHolder(view, recyclerView);
        }
        return new TextHolder(inflater.inflate(R.layout.cp_list_item_default_layout, parent, false), R.id.cp_list_item_name);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        City city = mData.get(position);
        if (holder instanceof HotHolder) {
            ((HotHolder) holder).recyclerView.setAdapter(new HotCityAdapter());
            return;
        }
        TextView textView = ((TextHolder) holder).textView;
        if (getItemViewType(position) == VIEW_TYPE_LOCATION) {
            LocatedCity located = mLocatedCity != null ? mLocatedCity : (LocatedCity) city;
            if (locateState == LOCATING) {
                textView.setText(located.getName());
                textView.setOnClickListener(null);
                if (autoLocate && mInnerListener != null) {
                    autoLocate = false;
                    mInnerListener.locate();
                }
            } else if (locateState == FAILURE) {
                textView.setText("定位失败，点击重试");
                textView.setOnClickListener(v -> {
                    locateState = LOCATING;
                    notifyItemChanged(holder.getAdapterPosition());
                    if (mInnerListener != null) {
                        mInnerListener.locate();
                    }
                });
            } else {
                textView.setText(located.getName());
                textView.setOnClickListener(v -> {
                    if (mInnerListener != null) {
                        mInnerListener.dismiss(holder.getAdapterPosition(), located);
                    }
                });
            }
            return;
        }
        textView.setText(city.getName());
        textView.setOnClickListener(v -> {
            if (mInnerListener != null) {
                mInnerListener.dismiss(holder.getAdapterPosition(), city);
            }
        });
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        TextHolder(View itemView, int textId) {
            super(itemView);
            textView = itemView.findViewById(textId);
        }
    }

    static class HotHolder extends RecyclerView.ViewHolder {
        final RecyclerView recyclerView;

        HotHolder(View itemView, RecyclerView recyclerView) {
            super(itemView);
            this.recyclerView = recyclerView;
        }
    }

    /**
     * 历史城市网格
     */
    private class HotCityAdapter extends RecyclerView.Adapter<TextHolder> {

        @NonNull
        @Override
        public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TextHolder(LayoutInflater.from(mContext).inflate(R.layout.cp_grid_item_layout, parent, false), R.id.cp_gird_item_name);
        }

        @Override
        public void onBindViewHolder(@NonNull TextHolder holder, int position) {
            HotCity hotCity = mHotData.get(position);
            holder.textView.setText(hotCity.getName());
            holder.textView.setOnClickListener(v -> {
                if (mInnerListener != null) {
                    mInnerListener.dismiss(holder.getAdapterPosition(), hotCity);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHotData.size();
        }
    }
}
