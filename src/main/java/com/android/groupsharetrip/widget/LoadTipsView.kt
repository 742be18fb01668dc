/*
 * Shows one of several load outcomes over a content area: a loading layout, an empty or failure
 * message, login prompts, or nothing at all. The initial state comes from an XML attribute.
 * setState or the state property later stores a new state and reapplies it through updateState,
 * which dispatches to one method per state. Each state method sets the visibility and texts of the
 * inflated children itself, and also decides whether a tap on the whole view reaches the retry
 * callback; only the empty and fail states keep the click listener. The empty and fail states swap
 * in network-error texts whenever no connection is reported.
 */
package com.android.groupsharetrip.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.ui.view.LoginActivity
import com.android.groupsharetrip.util.NetWorkUtil
import com.android.groupsharetrip.util.TextUtil

@SuppressLint("MissingInflatedId")
class LoadTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * The default is LOADING, and the init block keeps it for attribute value 0 or any unknown
     * value.
     */
    private var mState = State.LOADING

    /**
     * These hold the image, title and description for the empty state. They are read only when
     * emptyState runs, so changing them does not refresh a view already showing it.
     */
    private var mEmptyRes = R.drawable.img_empty_content_200

    private var mEmptyTitleStr = ""

    private var mEmptyDescStr = ""

    /**
     * This is the retry callback run by onClick; it stays null until setRetryListener is called.
     */
    private var onRetry: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.load_tips_view, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadTipsView)
        // 获取自定义属性值

        val state = typedArray.getInt(R.styleable.LoadTipsView_state, 0)

        mEmptyRes = typedArray.getResourceId(
            R.styleable.LoadTipsView_emptyImg,
            R.drawable.img_empty_content_200
        )

        mEmptyTitleStr = typedArray.getString(R.styleable.LoadTipsView_emptyTitleStr)
            ?: resources.getString(R.string.loading_tips_release_error_title)

        mEmptyDescStr = typedArray.getString(R.styleable.LoadTipsView_emptyDescStr) ?: ""

        // Only the values 1 to 3 map to a state here, so the login states can be reached only from
        // code.
        mState = when (state) {
            1 -> State.SUCCESS

            2 -> State.FAIL

            3 -> State.EMPTY

            else -> mState
        }

        typedArray.recycle()

        // The background given to this view in XML is also handed to the inflated inner parent
        // layout.
        background?.let { drawable ->
            findViewById<LinearLayout>(R.id.loadTipsViewParentView).background = drawable
        }

        setOnClickListener(this)

        // The login button, shown in the login states, opens the login screen.
        findViewById<AppCompatButton>(R.id.loadTipsViewLoginBtn).setOnClickListener {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }

        updateState()
    }

    private fun emptyState() {
        visibility = VISIBLE

        if (findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl) != null) {
            findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl).visibility = GONE
        }

        stopLoading()

        setOnClickListener(this)

        findViewById<LinearLayout>(R.id.loadTipsViewLoadStateLl).visibility = VISIBLE

        findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).visibility = VISIBLE

        findViewById<AppCompatButton>(R.id.loadTipsViewLoginBtn).visibility = GONE

        // With a connection, the configurable empty texts and image are shown. Without one, the
        // fixed network-error texts and image replace them, whatever was set.
        if (NetWorkUtil.isConnected(context)) {
            findViewById<AppCompatTextView>(R.id.loadTipsViewHintTitleTv).text = mEmptyTitleStr

            findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).text = mEmptyDescStr

            findViewById<AppCompatImageView>(R.id.loadTipsViewLoadStateImg)
                .setBackgroundResource(mEmptyRes)
        } else {
            findViewById<AppCompatTextView>(R.id.loadTipsViewHintTitleTv).text =
                resources.getString(R.string.loading_tips_network_error_title)

            findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).text =
                resources.getString(R.string.loading_tips_network_error_desc)

            findViewById<AppCompatImageView>(R.id.loadTipsViewLoadStateImg)
                .setBackgroundResource(R.drawable.img_empty_disconnect_100)
        }
    }

    /**
     * Works like emptyState, but the connected case shows fixed release-error texts with the
     * description tinted through TextUtil, so only the empty state uses the configurable fields.
     */
    private fun failState() {
        visibility = VISIBLE

        if (findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl) != null) {
            findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl).visibility = GONE
        }

        stopLoading()

        setOnClickListener(this)

        findViewById<LinearLayout>(R.id.loadTipsViewLoadStateLl).visibility = VISIBLE

        findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).visibility = VISIBLE

        findViewById<AppCompatButton>(R.id.loadTipsViewLoginBtn).visibility = GONE

        if (NetWorkUtil.isConnected(context)) {
            findViewById<AppCompatTextView>(R.id.loadTipsViewHintTitleTv).text =
                resources.getString(R.string.loading_tips_release_error_title)

            findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).text =
                resources.getString(R.string.loading_tips_release_error_desc)

            TextUtil.tvSetTextColor(
                findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv),
                R.color.colorFF7900
            )

            findViewById<AppCompatImageView>(R.id.loadTipsViewLoadStateImg)
                .setBackgroundResource(R.drawable.img_empty_disconnect_100)
        } else {
            findViewById<AppCompatTextView>(R.id.loadTipsViewHintTitleTv).text =
                resources.getString(R.string.loading_tips_network_error_title)

            findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).text =
                resources.getString(R.string.loading_tips_network_error_desc)

            findViewById<AppCompatImageView>(R.id.loadTipsViewLoadStateImg)
                .setBackgroundResource(R.drawable.img_empty_disconnect_100)
        }
    }

    /**
     * Shows only the loading layout and drops the click listener, so taps during loading never
     * trigger a retry.
     */
    private fun loadingState() {
        visibility = VISIBLE

        if (findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl) != null) {
            findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl).visibility = VISIBLE
        }

        findViewById<LinearLayout>(R.id.loadTipsViewLoadStateLl).visibility = GONE

        startLoading()

        setOnClickListener(null)
    }

    /**
     * Shows the login-expired prompt. The description is hidden, and only the button, relabelled
     * for logging in again, responds, because the panel's own click is cleared.
     */
    private fun loginTimeOutState() {
        visibility = VISIBLE

        if (findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl) != null) {
            findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl).visibility = GONE
        }

        stopLoading()

        setOnClickListener(null)

        findViewById<LinearLayout>(R.id.loadTipsViewLoadStateLl).visibility = VISIBLE

        findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).visibility = GONE

        findViewById<AppCompatTextView>(R.id.loadTipsViewHintTitleTv).text =
            resources.getString(R.string.loading_tips_login_time_out_title)

        findViewById<AppCompatButton>(R.id.loadTipsViewLoginBtn).text =
            resources.getString(R.string.re_login)

        findViewById<AppCompatImageView>(R.id.loadTipsViewLoadStateImg)
            .setBackgroundResource(R.drawable.img_empty_failure_100)

        findViewById<AppCompatButton>(R.id.loadTipsViewLoginBtn).visibility = VISIBLE
    }

    /**
     * Hides the whole view with GONE so that it takes no space, and clears the click listener.
     */
    private fun successState() {
        visibility = GONE

        stopLoading()

        setOnClickListener(null)
    }

    /**
     * Shows the not-logged-in prompt. It uses the same layout as the time-out state, but the
     * description is shown and the button text asks the user to go to login.
     */
    private fun unLoginState() {
        visibility = VISIBLE

        if (findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl) != null) {
            findViewById<LinearLayout>(R.id.loadTipsViewLoadingLl).visibility = GONE
        }

        stopLoading()

        setOnClickListener(null)

        findViewById<LinearLayout>(R.id.loadTipsViewLoadStateLl).visibility = VISIBLE

        findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).visibility = VISIBLE

        findViewById<AppCompatTextView>(R.id.loadTipsViewHintTitleTv).text =
            resources.getString(R.string.loading_tips_un_login_title)

        findViewById<AppCompatTextView>(R.id.loadTipsViewHintDescTv).text =
            resources.getString(R.string.loading_tips_un_login_desc)

        findViewById<AppCompatButton>(R.id.loadTipsViewLoginBtn).text =
            resources.getString(R.string.go_to_login)

        findViewById<AppCompatImageView>(R.id.loadTipsViewLoadStateImg)
            .setBackgroundResource(R.drawable.img_empty_attention_100)

        findViewById<AppCompatButton>(R.id.loadTipsViewLoginBtn).visibility = VISIBLE
    }

    /**
     * Dispatches the stored state to its method; any state not matched above, SUCCESS included,
     * hides the view.
     */
    private fun updateState() {
        when (mState) {
            State.LOADING -> {
                loadingState()
            }

            State.FAIL -> {
                failState()
            }

            State.EMPTY -> {
                emptyState()
            }

            State.LOGIN_TIME_OUT -> {
                loginTimeOutState()
            }

            State.UN_LOGIN -> {
                unLoginState()
            }

            else -> {
                successState()
            }
        }
    }

    /**
     * Runs for taps on the whole view while this view is registered as the listener, that is, in
     * the empty and fail states; with no retry callback set, it does nothing.
     */
    override fun onClick(v: View?) {
        onRetry?.invoke()
    }

    /**
     * 设置空状态图片
     */
    fun setEmptyImg(img: Int) {
        mEmptyRes = img
    }

    /**
     * 设置标题文字
     */
    fun setEmptyTitle(title: Any) {
        // A String is used as given, an Int is read as a string resource id through
        // context.getString, and any other type leaves the title empty.
        mEmptyTitleStr = when (title) {
            is String -> {
                title
            }

            is Int -> {
                context.getString(title)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * 设置描述文字
     */
    fun setEmptyDesc(desc: Any) {
        // Uses the same conversion as setEmptyTitle; the text appears on the next empty state.
        mEmptyDescStr = when (desc) {
            is String -> {
                desc
            }

            is Int -> {
                context.getString(desc)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * 设置加载状态
     */
    fun setState(state: State) {
        // updateState reads mState, so the new state must be stored first. Setting the same state
        // again reapplies it, which refreshes texts such as the empty ones.
        mState = state

        updateState()
    }

    /**
     * The loading state as a property; setting it is the same as setState.
     */
    var state: State
        get() = mState
        /**
         * The JVM name changeState avoids a clash with the setState(State) function, which would
         * otherwise share the setter's JVM signature.
         */
        @JvmName("changeState") set(value) = setState(value)

    /**
     * 重试
     */
    fun setRetryListener(block: () -> Unit) {
        // Replaces any earlier callback, so only the latest one runs.
        onRetry = block
    }

    private fun startLoading() {}

    private fun stopLoading() {}
}
