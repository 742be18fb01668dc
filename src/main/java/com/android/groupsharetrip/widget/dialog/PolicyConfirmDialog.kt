/*
 * Shows a centered privacy-policy consent dialog whose hint text holds two tappable links that
 * open PolicyActivity, and whose cancel and agree buttons dismiss it before running the closures
 * set through setCloseClickListener and setSureClickListener. A caller's initView block runs first
 * in onViewCreated, and the fixed styled hint and title are written after it, so text set by
 * setContent inside that block is replaced while the title visibility it chose remains.
 * onActivityCreated, which the fragment lifecycle calls after onViewCreated, sets up the window
 * and the buttons.
 */
package com.android.groupsharetrip.widget.dialog

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.ui.view.PolicyActivity
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.CenterTextView
import com.blankj.utilcode.util.SpanUtils

import androidx.core.text.HtmlCompat

class PolicyConfirmDialog : BaseDialogFragment() {
    private var callback: ((String) -> Unit)? = null
    /**
     * Kept until onViewCreated, where it receives this dialog once the view exists, so setContent
     * and view lookups inside it work.
     */
    private var initView: ((PolicyConfirmDialog) -> Unit)? = null
    private var sureClick: (() -> Unit)? = null
    private var closeClick: (() -> Unit)? = null
    fun initView(block: (PolicyConfirmDialog) -> Unit) {
        initView = block
    }

    override fun getLayoutId(): Int = R.layout.dialog_policy_confirm


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var dialog = dialog
        if (null != dialog) {
            var window = dialog.window
            if (null != window) {
                window!!.setGravity(Gravity.CENTER)
                var dialog = dialog
                if (null != dialog) {
                    // A touch outside the dialog does not dismiss it.
                    dialog!!.setCanceledOnTouchOutside(false)
                }
                var wl = window!!.attributes
                window!!.attributes = wl
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvCancel)
                .setOnClickListener {
                    // Dismiss runs before the closure, so a closure that navigates or opens
                    // another dialog does so with this one already closing.
                    dismiss()
                    closeClick?.invoke()
                }
        requireView().findViewById<AppCompatTextView>(R.id.textHintDialogTvSure)
                .setOnClickListener {
                    dismiss()
                    sureClick?.invoke()
                }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initView?.invoke(this)
        // SpanUtils builds the text segment by segment: each setForegroundColor or setClickSpan
        // styles the segment appended just before it, dark grey for plain text and orange, not
        // underlined, for the two links; create() puts the result into the view given to with().
        SpanUtils
                .with(requireView().findViewById<TextView>(R.id.textHintDialogTvHint))
                .append("感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。\n为了更好地保障您的个人权益，在您使用我们的产品前，\n请务必审慎阅读")
                .setForegroundColor(Color.parseColor("#333333"))
                .append("《隐私政策》")
                .setClickSpan(Color.parseColor("#FF7900"), false) {
                    // Each link opens PolicyActivity with a page address in webUrl and a localized
                    // title in webTitle; the privacy link uses a web page, the service link a
                    // bundled asset file.
                    var intent = Intent(requireContext(), PolicyActivity::class.java)
                    intent.putExtra("webUrl", "http://www.tripco.example/privacy.html")
                    intent.putExtra("webTitle", TextUtil.tvGetStr(requireContext(), R.string.group_trip_policy_b))
                    requireActivity().startActivity(intent)
                }
                .append("和")
                .setForegroundColor(Color.parseColor("#333333"))
                .append("《服务协议》")
                .setClickSpan(Color.parseColor("#FF7900"), false) {
                    var intent = Intent(requireContext(), PolicyActivity::class.java)
                    intent.putExtra("webUrl", "file:///android_asset/service_policy.html")
                    intent.putExtra("webTitle", TextUtil.tvGetStr(requireContext(), R.string.group_trip_user_server_b))
                    requireActivity().startActivity(intent)
                }
                .append("内的所有条款。\n尤其是:\n 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n 2.约定我们的限制责任、免责条款;\n 3.其他以颜色或加粗进行标识的重要条款。\n\n如您对以上协议有任何疑问，您可通过拨打示例出行客户服务电话000-00000000与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n\n如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!")
                .setForegroundColor(Color.parseColor("#333333"))
                .create()
        // Runs after the initView block, so this fixed title overrides any title text from
        // setContent.
        val textHintDialogTvTitle = requireView().findViewById<CenterTextView>(R.id.textHintDialogTvTitle)
        textHintDialogTvTitle.text = "隐私政策与服务条款"
    }

    fun setCloseClickListener(closeClick: () -> Unit): Unit {
        this.closeClick = closeClick
    }

    fun setSureClickListener(sureClick: () -> Unit): Unit {
        this.sureClick = sureClick
    }

    /**
     * Needs the view, so call it from the initView block or later, since requireView throws before
     * the view exists. A null title hides the title view; a String or Int goes to the matching
     * TextUtil.tvSetText overload, and other types leave the title text unchanged.
     */
    fun setContent(title: Any?, content: Any) {
        var isShowVisibility = if (title == null) View.GONE else View.VISIBLE
        requireView().findViewById<CenterTextView>(R.id.textHintDialogTvTitle)
                .setVisibility(isShowVisibility)
        if (null != title) {
            if (title is String) {
                TextUtil.tvSetText(requireView().findViewById(R.id.textHintDialogTvTitle), title)
            } else if (title is Int) {
                TextUtil.tvSetText(requireView().findViewById(R.id.textHintDialogTvTitle), title)
            }
        }

        if (content is String) {
            // String content goes through HtmlCompat.fromHtml before display, while Int content is passed to
            // TextUtil unchanged. Content of any other type is ignored.
            val textContent = HtmlCompat.fromHtml(content, 63)
            requireView().findViewById<TextView>(R.id.textHintDialogTvHint).text = textContent
        } else if (content is Int) {
            TextUtil.tvSetText(requireView().findViewById(R.id.textHintDialogTvHint), content)
        }
    }
}
