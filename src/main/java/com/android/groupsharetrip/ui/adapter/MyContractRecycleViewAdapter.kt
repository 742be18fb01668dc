/*
 * Binds one contract per row, driving its icon, status label, background view and action button
 * from the contract's status string. The replace-bank-card area and the action button react to
 * taps: the first hands the row position to a callback supplied by the caller, and the second
 * opens either the signing detail screen or a PDF viewer. Both click listeners are set again on
 * every bind, so each one always acts on the contract the row currently shows.
 */
package com.android.groupsharetrip.ui.adapter

import android.content.Intent
import android.view.View

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.ContractBean
import com.android.groupsharetrip.ui.view.EVisaDetailActivity
import com.android.groupsharetrip.ui.view.PdfActivity
import com.android.groupsharetrip.util.ButtonUtil.btnSetContractStyleName
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.ImageUtil.ivSetContractStyleBackGround
import com.android.groupsharetrip.util.TextUtil.tvGetStr
import com.android.groupsharetrip.util.TextUtil.tvSetContractStyleName
import com.android.groupsharetrip.util.TextUtil.tvSetLockBankCard
import com.android.groupsharetrip.util.TextUtil.tvSetText
import com.android.groupsharetrip.util.TextUtil.tvSetTextBeforeAndAfter
import com.android.groupsharetrip.util.TextUtil.tvSetTextNullIsZw
import com.android.groupsharetrip.util.isBaseContextTo
import com.android.groupsharetrip.util.setBackResourceContractStyle

import com.google.gson.Gson

import kotlinx.android.synthetic.main.mycontractrecycleviewadapter.*

class MyContractRecycleViewAdapter : BaseListAdapter<ContractBean.ContractListBean>() {

    // Set through setReplaceBankCard and invoked with the tapped row's position. While it is null,
    // the safe call makes the tap do nothing.
    private var replaceBankCard:((position:Int)->Unit)?=null
    fun setReplaceBankCard(l:((position:Int)->Unit)){
        replaceBankCard=l
    }

    private val tag = MyContractRecycleViewAdapter::class.java.simpleName

    private var type = 1
    fun setType(type: Int) {
        this.type = type
    }


    // Every row uses the same layout, whatever its position.
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.mycontractrecycleviewadapter
    }

    override fun onBindData(holder: BaseListViewHolder,position: Int, data: ContractBean.ContractListBean) {
        holder.apply {
            // The same status string goes to all four style helpers, so the icon, label, divider
            // view and button always agree with one another.
            ivSetContractStyleBackGround(myContractRecycleViewAdapterIvStyle, data.status)
            myContractRecycleViewAdapterTvStyle.tvSetContractStyleName(data.status)
            myContractRecycleViewAdapterViewStyle.setBackResourceContractStyle(data.status)
            myContractRecycleViewAdapterTvTime.tvSetText(data.createTime)
            myContractRecycleViewAdapterTvCompanyName.tvSetTextNullIsZw(data.enterpriseName)
            myContractRecycleViewAdapterTvContractName.tvSetTextNullIsZw(data.pactName)
            // Only "SUCCESS" and "TERMINATION" show the replace-bank-card row. For example, a
            // "TO_BE_SIGNED" contract gets GONE and takes up no space.
            myContractRecycleViewAdapterRlReplaceBankCard.visibility= if(data.status=="SUCCESS"||data.status=="TERMINATION") View.VISIBLE else View.GONE
            // Passes the "to" string resource together with the begin and end times, so that the
            // helper can place it between them.
            myContractRecycleViewAdapterTvContractDeadline.tvSetTextBeforeAndAfter(R.string.to,data.beginTime,data.endTime)
            myContractRecycleViewAdapterTvLockBankCard.tvSetLockBankCard(data.staffBankName,data.staffBankAccount)
            // Like the company and contract names, the signing date goes through the NullIsZw
            // helper rather than plain tvSetText.
            myContractRecycleViewAdapterTvSigningTime.tvSetTextNullIsZw(data.signDate)

            // The button text depends on the viewerContractFlag as well as the status.
            myContractRecycleViewAdapterBtnStyle.btnSetContractStyleName(data.status, data.viewerContractFlag)

            // The click handler checks the status again itself, so a tap only reaches the callback
            // for the same two statuses that make the row visible. The position used is the one
            // captured at this bind.
            myContractRecycleViewAdapterLlReplaceBankCard.setOnClickListener {
                if(data.status=="SUCCESS"||data.status=="TERMINATION") {
                    replaceBankCard?.invoke(position)
                }
            }

            //跳转合同详情
            myContractRecycleViewAdapterBtnStyle.setOnClickListener {
                // Logs the whole contract bean as JSON on every tap of the action button.
                ELog.e(tag, "data:" + Gson().toJson(data))
                // The block's receiver is used as the Intent's context and for the startActivity
                // and withTransition calls.
                holder.itemView.context?.isBaseContextTo {
                    // 根据status跳转我的合同
                    when(data.status){
                        "TO_BE_SIGNED" -> {
                            val intent = Intent(this, EVisaDetailActivity::class.java)
                            // The receiving screen has to read the contract id under this exact
                            // "Id" key.
                            intent.putExtra("Id", data.id)
                            startActivity(intent)
                            withTransition()
                        }
                        else -> {
                            // For any status other than "TO_BE_SIGNED", a null pactPdf means the
                            // tap opens nothing.
                            data.pactPdf?.let {pactPdf ->
                                val intent = Intent(this, PdfActivity::class.java)
                                // The stored PDF path is appended directly to a fixed storage
                                // base, so a path of "a/b.pdf" becomes the base followed by
                                // "a/b.pdf", with no separator added.
                                intent.putExtra("webUrl", "https://app.example/storage/" + pactPdf)
                                // The viewer's title comes from the my_contract string resource,
                                // looked up through the item view's context.
                                intent.putExtra("webTitle", tvGetStr(holder.itemView.context, R.string.my_contract))
                                startActivity(intent)
                                withTransition()
                            }
                        }
                    }
                }
            }
        }
    }
}
