/*
 * Binds one bank card per list row: a background picked by ImageUtil from the card name, the name
 * itself, and a masked account number that TextUtil builds from the name and account. The host
 * registers two optional callbacks, one for choosing a card and one for deleting it, and each tap
 * handler first closes the row's SwipeMenuLayout before firing its callback. If a callback is
 * never set, a tap only closes the menu.
 */
package com.android.groupsharetrip.ui.adapter

import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.bean.BankCarBean
import com.android.groupsharetrip.util.ImageUtil
import com.android.groupsharetrip.util.TextUtil
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class BankCardRecycleViewAdapter : BaseListAdapter<BankCarBean>() {

    /**
     * Receives the adapter position of the tapped row, not the card id.
     */
    private var chooseBankCard:((position : Int)->Unit)?=null
    /**
     * Receives the card's id string, so the host can delete by id whatever the row order is.
     */
    private var deleteBankCard:((id : String)->Unit)? = null

    fun setChooseBankCardListener( chooseBankCard :((position: Int)->Unit)){
        this.chooseBankCard = chooseBankCard
    }

    fun setDeleteBankCardListener(deleteBankCard : ((id : String)->Unit)){
        this.deleteBankCard = deleteBankCard
    }

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: BankCarBean) {
        ImageUtil.ivSetBankCardBackGround(holder.containerView.findViewById(R.id.bankCardRecycleViewAdapterIv),
            data.name)
        TextUtil.tvSetText(holder.containerView.findViewById(R.id.bankCardRecycleViewAdapterTvName), data.name)
        data.account?.run {
            var account = ""
            if (this.length >= 4) account = this.substring(this.length - 4)
        }

        TextUtil.tvSetText(holder.containerView.findViewById(R.id.bankCardRecycleViewAdapterTvNumber),
            TextUtil.tvAccountMask(data.name, data.account))
        holder.containerView.findViewById<LinearLayout>(R.id.bankCardRecycleViewAdapterLl).setOnClickListener {

            holder.containerView.findViewById<SwipeMenuLayout>(R.id.bankCardRecycleViewAdapterSl).quickClose()
            // A card with a null id closes the menu but never reaches the delete callback.
            data.id?.let {
                deleteBankCard?.invoke(it)
            }

        }
        holder.containerView.findViewById<RelativeLayout>(R.id.bankCardRecycleViewAdapterRl)
            .setOnClickListener {
                holder.containerView.findViewById<SwipeMenuLayout>(R.id.bankCardRecycleViewAdapterSl).quickClose()
                // The position is captured when the row is bound, so it can be stale if items move
                // without a rebind.
                chooseBankCard?.invoke(position)
            }

    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.bankcardrecycleviewadapter
    }

}
