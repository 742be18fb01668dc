/*
 * Sets the images and visibility of ImageViews from status and name strings, with no shared state,
 * so the functions can be called in any order. Each function matches its input against string
 * literals and applies a drawable resource id or a visibility directly on the view. No request is
 * queued or cached, so the result shows at once and replaces whatever image was there.
 */
package com.android.groupsharetrip.util

import android.view.View
import android.widget.ImageView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.CarRulesBean

/*
* 关于图片使用的方法
* */
object ImageUtil {

    // 银行卡逻辑
    fun ivSetBankCardBackGround(view: ImageView, carCardBankName: String?) {
        // The match is exact and case-sensitive. A null name, or any name not listed here, falls
        // through to the generic background.
        val bkBg = when (carCardBankName) {
            "支付宝" -> R.drawable.bg_pay_way_zfb
            "东亚银行" -> R.drawable.bg_bank_dongya
            "中信银行" -> R.drawable.bg_bank_zhongxin
            "中国银行" -> R.drawable.bg_bank_zhongguo
            "上海银行" -> R.drawable.bg_bank_shanghai
            "交通银行" -> R.drawable.bg_bank_jiaotong
            "兴业银行" -> R.drawable.bg_bank_xingye
            "农业银行" -> R.drawable.bg_bank_nongye
            "光大银行" -> R.drawable.bg_bank_guangda
            "北京银行" -> R.drawable.bg_bank_beijing
            "华夏银行" -> R.drawable.bg_bank_huaxia
            "工商银行" -> R.drawable.bg_bank_gongshang
            "广发银行" -> R.drawable.bg_bank_guangfa
            "平安银行" -> R.drawable.bg_bank_pingan
            "恒丰银行" -> R.drawable.bg_bank_hengfeng
            "建设银行" -> R.drawable.bg_bank_jianshe
            "恒生银行" -> R.drawable.bg_bank_hengsheng
            "招商银行" -> R.drawable.bg_bank_zhaoshang
            "汇丰银行" -> R.drawable.bg_bank_huifeng
            "民生银行" -> R.drawable.bg_bank_minsheng
            "浙商银行" -> R.drawable.bg_bank_zheshang
            "浦发银行" -> R.drawable.bg_bank_pufa
            "渣打银行" -> R.drawable.bg_bank_zhada
            "邮政银行" -> R.drawable.bg_bank_youzheng
            else -> R.drawable.bg_bank_other
        }
        view.setImageResource(bkBg)
    }

    // 认证状态
    fun ivSetTextCertificationStatus(view: ImageView, status: String?) {
        // Only the exact value "SUCCESS" gives the open icon. Null, "success" or any other value
        // gives the closed icon.
        view.setImageResource(
            if ("SUCCESS" == status) R.drawable.icon_status_open else R.drawable.icon_status_close
        )
    }

    // 合同状态
    fun ivSetContractStyleBackGround(view: ImageView, status: String?) {
        // "INVALID", null and any unlisted status all show the same error icon, so the view cannot
        // tell them apart.
        val st = when (status) {
            "TO_BE_SIGNED" -> R.drawable.icon_contract_start
            "INVALID" -> R.drawable.icon_contract_error
            "SUCCESS" -> R.drawable.icon_contract_success
            "FAILURE" -> R.drawable.icon_contract_fail
            "TERMINATION" -> R.drawable.icon_contract_end
            else -> R.drawable.icon_contract_error
        }
        view.setImageResource(st)
    }

    // 车辆规则状态
    fun ivSetCarRules(view: ImageView, carRulesBean: CarRulesBean) {
        // The view shows if either condition holds. For example, type "2" with mapFlag "0" gives
        // GONE, which also frees the view's layout space.
        view.visibility =
            if (("3" == carRulesBean.type) || ("1" == carRulesBean.mapFlag)) View.VISIBLE else View.GONE
    }
}
