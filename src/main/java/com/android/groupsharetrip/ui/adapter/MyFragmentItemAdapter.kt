/*
 * Shows one cell of the personal-menu grid, with an icon, a text label and an optional tips badge.
 * A tap opens the matching screen. The screen is chosen from the item's drawable resource id, not
 * from its position or its text, so the icon also serves as the routing key.
 */
package com.android.groupsharetrip.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.View

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseListAdapter
import com.android.groupsharetrip.base.BaseListViewHolder
import com.android.groupsharetrip.constant.enumconfig.MyFunctionItem
import com.android.groupsharetrip.ui.view.AboutMeActivity
import com.android.groupsharetrip.ui.view.CarManagerActivity
import com.android.groupsharetrip.ui.view.CarRentalOrderActivity
import com.android.groupsharetrip.ui.view.CustomerServerActivity
import com.android.groupsharetrip.ui.view.MessageActivity
import com.android.groupsharetrip.ui.view.MyAuditActivity
import com.android.groupsharetrip.ui.view.MyBankCardActivity
import com.android.groupsharetrip.ui.view.MyContractActivity
import com.android.groupsharetrip.ui.view.TripPermissionActivity
import com.android.groupsharetrip.ui.view.UpdatePwdActivity
import com.android.groupsharetrip.util.TextUtil.tvSetText

import kotlinx.android.synthetic.main.my_fragment_func_item.*

class MyFragmentItemAdapter : BaseListAdapter<MyFunctionItem>() {

    private var replaceBankCard: ((position: Int) -> Unit)? = null

    private val tag = MyFragmentItemAdapter::class.java.simpleName

    private var type = 1
    fun setType(type: Int) {
        this.type = type
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.my_fragment_func_item
    }

    override fun onBindData(holder: BaseListViewHolder, position: Int, data: MyFunctionItem) {
        holder.apply {

            // The cell's icon is the same resource id that onItemClick uses to pick a destination.
            myFragmentItemIcon.setImageResource(data.resId)
            myFragmentItemText.tvSetText(data.desc)
            // The tips badge is shown only when showTips is true. Otherwise it is GONE and takes
            // up no space.
            myFragmentItemTips.visibility = if (data.showTips) View.VISIBLE else View.GONE

        }
    }

    // The when has no else branch, so an item whose resId matches none of these drawables ignores
    // the tap. Two items that share an icon would open the same screen.
    override fun onItemClick(
        holder: BaseListViewHolder,
        position: Int,
        myFunctionItem: MyFunctionItem
    ) {
        // The context comes from the view holder's container view, and every branch launches its
        // activity with it.
        val context: Context = holder.containerView.context
        when (myFunctionItem.resId) {
            R.drawable.ic_my_contract -> {
                context.startActivity(Intent(context, MyContractActivity::class.java))
            }
            R.drawable.ic_my_audit -> {
                context.startActivity(Intent(context, MyAuditActivity::class.java))
            }
            R.drawable.ic_my_trip_order -> {
                context.startActivity(Intent(context, CarRentalOrderActivity::class.java))
            }
            R.drawable.ic_trip_setting -> {//权限管理
                context.startActivity(Intent(context, TripPermissionActivity::class.java))
            }
            R.drawable.ic_my_password -> {
                context.startActivity(Intent(context, UpdatePwdActivity::class.java))
            }
            R.drawable.ic_my_pay_way -> {
                context.startActivity(Intent(context, MyBankCardActivity::class.java))
            }
            R.drawable.ic_my_help -> {
                context.startActivity(Intent(context, CustomerServerActivity::class.java))
            }
            R.drawable.ic_my_about -> {
                context.startActivity(Intent(context, AboutMeActivity::class.java))
            }
            R.drawable.ic_my_message -> {
                context.startActivity(Intent(context, MessageActivity::class.java))
            }
            R.drawable.ic_my_car_manager -> {
                context.startActivity(Intent(context, CarManagerActivity::class.java))
            }
        }
    }

    // Starts whatever class is passed in. The parameter type limits callers to CarManagerActivity.
    fun startAction(context: Context, toClass: Class<CarManagerActivity>) {
        context.startActivity(Intent(context, toClass))
    }
}
