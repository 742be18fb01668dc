/*
 * Shows names grouped under letter headers and, when a name is tapped, returns the chosen car
 * brand to the screen that opened this list. A row's letter header is shown only when
 * CharacterParserUtil maps the row's section back to that same row, so each section shows its
 * letter once. Tapping an item whose payload is not a CarBrandBean does nothing.
 */
package com.android.groupsharetrip.ui.adapter

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.bean.ChoosePinYinDataBean
import com.android.groupsharetrip.util.CharacterParserUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.isBaseContextTo

class ChoosePinYinRecycleViewAdapter : BaseListAdapter<ChoosePinYinDataBean<Any>>() {

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: ChoosePinYinDataBean<Any>) {
        TextUtil.tvSetText(
            holder.containerView.findViewById<TextView>(R.id.choosePinYinRecycleViewAdapterTvLetter)!!,
            data.letter
        )
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.choosePinYinRecycleViewAdapterTvName)!!,
            data.name)
        val section: Int = CharacterParserUtil.getSectionForPosition(list,position)
        // Example: if rows 3 and 4 share a section whose position is 3, row 3 shows the letter and
        // row 4 hides it with GONE, so it leaves no empty space.
        holder.containerView.findViewById<AppCompatTextView>(R.id.choosePinYinRecycleViewAdapterTvLetter)!!.visibility =
            if (position == CharacterParserUtil.getPositionForSection(list,section))
                View.VISIBLE
            else View.GONE
        holder.containerView.findViewById<LinearLayout>(R.id.choosePinYinRecycleViewAdapterLlName)!!.setOnClickListener {
            holder.itemView.context?.isBaseContextTo {
                if (data.data is CarBrandBean){
                    val intent = Intent()
                    intent.putExtra("Id",(data.data as CarBrandBean).id)
                    intent.putExtra("name",(data.data as CarBrandBean).name)
                    // The brand goes back under the keys Id and name with RESULT_OK, then finish
                    // closes the screen; both act on the receiver that isBaseContextTo supplies.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.choosepinyinrecycleviewadapter
    }
}
