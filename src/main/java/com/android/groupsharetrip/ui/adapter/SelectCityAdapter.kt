/*
 * Fills each city row of the selectcityadapter layout with the bound item's name through
 * TextUtil.tvSetTextV. The adapter registers no click handling of its own, so its only job is
 * displaying city names.
 */
package com.android.groupsharetrip.ui.adapter

import android.widget.TextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.citypicker.model.RecBean

class SelectCityAdapter: BaseListAdapter<RecBean.CityListBean> () {
    override fun onBindData(
        holder: BaseListViewHolder,
        position: Int,
        data: RecBean.CityListBean
    ) {
        TextUtil.tvSetTextV(
            holder.containerView.findViewById<TextView>(R.id.selectCityAdapterCityTv),
            data.name
        )

    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.selectcityadapter
    }
}
