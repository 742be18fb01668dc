/*
 * Add-bank-card screen. The user types a card number, or picks a photo that is sent as Base64 to
 * postImgBankCard; the recognized number and bank name are written into the inputs. Next calls
 * checkBankCardNum with the type, the digits and the typed bank name. A successful check leads to
 * saveBankCard, and a successful save closes the screen. Each step reports failure through a toast
 * of the result's msg.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.ChooseBankCardViewModel
import com.android.groupsharetrip.util.Base64Util
import com.android.groupsharetrip.util.PictureUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.util.UserUtil
import com.android.groupsharetrip.widget.BaseEditText
import com.android.groupsharetrip.widget.TitleBarView

/***
 * 添加银行卡：输入卡号（或拍照识别卡号），识别出所属银行后保存
 * type=2时需要填写银行名称
 */
class ChooseBankCardActivity : BaseLifeCycleActivity<ChooseBankCardViewModel>(), View.OnClickListener {

    /**
     * Read on first use, after the intent exists; a missing extra or a null intent both give 1.
     */
    private val type by lazy { intent?.getIntExtra("type", 1) ?: 1 }

    override fun getLayoutId(): Int {
        return R.layout.choose_bank_card_activity
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatImageView>(R.id.chooseBankCardActivityIvScan).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.chooseBankCardActivityBtnNext).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(R.string.add_bank_card)
        findViewById<LinearLayout>(R.id.chooseBankCardActivityLlBankName).visibility =
            if (type == 2) View.VISIBLE else View.GONE
        TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.chooseBankCardActivityTvUserName), UserUtil.getUserName())
    }

    override fun initViewModel() {
        viewModel.apply {
            // 拍照识别：识别出的卡号和银行名称填入输入框
            postImgBankCardData.observe(this@ChooseBankCardActivity) {
                it?.run {
                    if (isSuccess()) {
                        data?.let { card ->
                            findViewById<BaseEditText>(R.id.chooseBankCardActivityEtNum).setText(card.account)
                            // This is also filled when the bank-name row is hidden (type 1), so
                            // the recognized name is later read back as typed text.
                            findViewById<BaseEditText>(R.id.chooseBankCardActivityEtBankName).setText(card.bankName)
                        }
                    } else {
                        showToast(msg)
                    }
                }
            }
            // 卡号识别成功后保存，银行名称以手填的为准，没有手填时用识别出的
            getBankCardDetailByNumData.observe(this@ChooseBankCardActivity) {
                it?.run {
                    if (isSuccess()) {
                        val bankName = findViewById<BaseEditText>(R.id.chooseBankCardActivityEtBankName).text.toString().trim()
                        // Example: type 1, bank-name field empty and data.bankName "X Bank" gives
                        // "X Bank". Type 2 with "Y Bank" typed gives "Y Bank". If data or its
                        // bankName is null, the typed text is used, even when it is empty.
                        saveBankCard(
                            bankNum(),
                            if (type == 2 && bankName != "") bankName else data?.bankName ?: bankName
                        )
                    } else {
                        showToast(msg)
                    }
                }
            }
            saveBankCardData.observe(this@ChooseBankCardActivity) {
                it?.run {
                    if (isSuccess()) {
                        finish()
                    } else {
                        showToast(msg)
                    }
                }
            }
        }
    }

    private fun bankNum(): String {
        // Strips only spaces, so "1234 5678" becomes "12345678"; other separators stay.
        return findViewById<BaseEditText>(R.id.chooseBankCardActivityEtNum).text.toString().replace(" ", "")
    }

    override fun onClick(v: View?) {
        // Each branch looks the view up again and compares it with the clicked view by equality.
        when (v) {
            findViewById<AppCompatImageView>(R.id.chooseBankCardActivityIvScan) -> {
                PictureUtil.choosePictureOrVideo(this, 1, null, 1, 0) { list ->
                    val media = list?.firstOrNull() ?: return@choosePictureOrVideo
                    // realPath is preferred; path is used only when realPath is null or empty.
                    val path = if (media.realPath.isNullOrEmpty()) media.path else media.realPath
                    // When conversion yields null, nothing is sent and the user gets no message.
                    Base64Util.imageToBase64(path)?.let { viewModel.postImgBankCard(it) }
                }
            }
            findViewById<AppCompatButton>(R.id.chooseBankCardActivityBtnNext) -> {
                viewModel.checkBankCardNum(
                    type,
                    bankNum(),
                    findViewById<BaseEditText>(R.id.chooseBankCardActivityEtBankName).text.toString().trim()
                )
            }
        }
    }
}
