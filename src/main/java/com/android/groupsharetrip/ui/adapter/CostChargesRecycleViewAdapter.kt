/*
 * Binds each cost charge row with its amount as a yuan price, its reason, its creation time and
 * any attached images shown through a nested image list. Attachments arrive as one comma-separated
 * string of storage paths, and an empty string hides the image row. The constructor value decides
 * whether the delete icon is shown. The host receives the row position on a row tap or the charge
 * id on a delete tap, in each case only when that id is non-null.
 */
package com.android.groupsharetrip.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.CostChargesBean
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.TextUtil

import java.util.ArrayList

class CostChargesRecycleViewAdapter(private val getData: String) : BaseListAdapter<CostChargesBean>() {
    private var chooseData: ((position: Int) -> Unit)? = null
    private var deleteData: ((id: String) -> Unit)? = null
    fun setChooseDataListener(chooseData: (position: Int) -> Unit) {
        this.chooseData = chooseData
    }
    fun setDeleteDataListener(deleteData: (id: String) -> Unit) {
        this.deleteData = deleteData
    }

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: CostChargesBean) {
        TextUtil.tvSetTextBeforeAndAfter(holder.containerView.findViewById<TextView>(R.id.costChargesRecycleViewAdapterTvCostPrice)!!, CalculateUtil.priceToString2(data.amount), "¥ ", "元")
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.costChargesRecycleViewAdapterTvCostReason)!!, data.reason)
        TextUtil.tvSetText(holder.containerView.findViewById<TextView>(R.id.costChargesRecycleViewAdapterTvAddTime)!!, data.createTime)
        // A fresh nested adapter is attached on every bind, so a recycled row never reuses the
        // image adapter of the row it showed before.
        val mImageAdapter = ImageRecycleViewAdapter()
        holder.containerView.findViewById<RecyclerView>(R.id.costChargesRecycleViewAdapterListIv)!!.adapter = mImageAdapter
        if (data.enclosure == ""){
            holder.containerView.findViewById<LinearLayout>(R.id.costChargesRecycleViewAdapterLlIv)!!.visibility = View.GONE
        }else{
            holder.containerView.findViewById<LinearLayout>(R.id.costChargesRecycleViewAdapterLlIv)!!.visibility = View.VISIBLE
            val imageList = ArrayList<String>()
            // Example: a.jpg,b.jpg yields two paths; a trailing comma would add an empty last
            // path.
            val enclosureList = data.enclosure.split(",")
            for (imageUrl in enclosureList) {
                imageList.add(imageUrl)
            }
            mImageAdapter.setData(imageList)
        }
        // Only the exact value 0 hides the delete icon; any other value, including an empty
        // string, shows it.
        holder.containerView.findViewById<AppCompatImageView>(R.id.costChargesRecycleViewAdapterIvDel)!!.visibility = if (getData != "0")
            View.VISIBLE else View.GONE
        holder.containerView.findViewById<LinearLayout>(R.id.costChargesRecycleViewAdapterLl)!!.setOnClickListener {
            if (data.id != null) {
                chooseData?.invoke(position)
            }
        }
        holder.containerView.findViewById<AppCompatImageView>(R.id.costChargesRecycleViewAdapterIvDel)!!.setOnClickListener {
            // Reading id once into a local makes the null check and the passed value refer to the
            // same string.
            val id = data.id
            if (id != null) {
                deleteData?.invoke(id)
            }
        }
    }

    override fun getItemLayoutId(position: Int) = R.layout.costchargesrecycleviewadapter
}
