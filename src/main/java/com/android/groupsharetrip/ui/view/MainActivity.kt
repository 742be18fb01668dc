/*
 * Hosts a bottom-tab screen that swaps home, trip and "my" fragments inside one container and
 * passes permission results and event-bus messages on to them. Tab taps, the launch intent's
 * "position" extra and MainActivityBean events all lead to switchFragment. switchFragment
 * highlights one tab, then shows, attaches or adds the chosen fragment and detaches every other
 * added fragment. Fragments are looked up first by tag in the fragment manager and then in a
 * position-keyed cache, so both must use the same positions (0, 1, 3). The activity registers on
 * the event bus in initView and unregisters in finish and onDestroy.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseFragment
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.viewmodel.MainViewModel
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.PermissionUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.android.groupsharetrip.widget.dialog.TipsDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("NonConstantResourceId")
class MainActivity : BaseLifeCycleActivity<MainViewModel>(),
    View.OnClickListener {

    /**
     * Fragment chosen by the latest switchFragment, found by tag or taken from the cache.
     */
    private var mCurrentFragment: Fragment? = null

    private val tag = MainActivity::class.java.simpleName

    private var mLastFragment: Fragment? = null

    /**
     * Read once, on first use in initData, from the launching intent's "position" extra; 0 when
     * absent.
     */
    private val initPosition by lazy {
        intent.getIntExtra("position", 0)
    }

    /**
     * Position of the tab last switched to; -1 until the first switch.
     */
    private var mLastIndex = -1

    /**
     * Fragment instances keyed by tab position (0, 1 or 3), filled lazily by getFragment.
     */
    private val mFragments = SparseArray<Fragment>()

    /**
     * One dialog instance reused for every blocked tab tap; its content and button listener are
     * set again before each show.
     */
    private val textHintDialog = TextHintDialog()

    private var tipsDialog: TipsDialog? = null

    /**
     * Set only when getFragment creates the home fragment; permission results go nowhere while it
     * is null.
     */
    private var homeFragment: HomeFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun beforeLayout() {
        super.beforeLayout()

    }

    override fun isDarkMode(): Boolean = true

    override fun initData() {
        super.initData()
        // Maps the launch position to a tab: 0 and 1 both open home, 2 opens trip (tab index 1), 3
        // opens my, and anything else opens home. Unlike taps, this path skips the
        // canCheckInvalidHint gate.
        when (initPosition) {
            0 -> {
                onHomeClick()
            }
            1 -> {
                onHomeClick()
            }
            2 -> {
                onTripClick()
            }
            3 -> {
                onMyClick()
            }
            else -> onHomeClick()
        }
    }

    override fun initView() {
        super.initView()
        // Registered here and unregistered in both finish and onDestroy, so MainActivityBean
        // events arrive only between those points.
        EventBusUtil.register(this)
        //设置下部按钮监听
        findViewById<RelativeLayout>(R.id.mainActivityRlHomePage).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mainActivityRlTrip).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mainActivityRlMy).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Matches the tapped view by identity against each tab layout; trip and my open only when
        // canCheckInvalidHint shows no dialog, while home is never gated.
        if (v == findViewById<RelativeLayout>(R.id.mainActivityRlHomePage)) {
            onHomeClick()
        } else if (v == findViewById<RelativeLayout>(R.id.mainActivityRlTrip)) {
            if (!canCheckInvalidHint()) {
                onTripClick()
            }
        } else if (v == findViewById<RelativeLayout>(R.id.mainActivityRlMy)) {
            if (!canCheckInvalidHint()) {
                onMyClick()
            }
        }
    }

    /**
     *禁用返回键，返回到home页面
     */
    override fun onBackPressed() {
        // super is not called, so the activity is not finished; starting the launcher home intent
        // only moves the app to the background.
        val home = Intent(Intent.ACTION_MAIN)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }


    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch reduces the outcome to a string for the home fragment: "true", "false" for a
        // plain denial, or "no_inquiry" when the system will no longer show the prompt.
        when (requestCode) {
            //定位权限授权回调
            Code.LOCATION_CODE -> {
                // 如果用户不允许使用权限，我们将不会继续。
                if (!PermissionUtil.checkLocationPermission(this)) {
                    // Reached only while location is still not granted; a grant sends nothing to
                    // the home fragment.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    ) { // 用户选择了“不再询问”
                        homeFragment?.locationPermissionCallback?.invoke("no_inquiry")
                    } else {
                        // 权限仍被拒绝
                        homeFragment?.locationPermissionCallback?.invoke("false")
                    }
                }
            }

            //读写授权回调
            Code.REQUEST_CODE_ALL_FILE_PERMISSIONS -> {
                // 如果用户不允许使用权限，我们将不会继续。
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { // 权限被授予

                    // "true" needs both the first and second results granted, in the order of the
                    // permissions array passed with the request.
                    homeFragment?.storagePermissionCallback?.invoke("true")
                } else { // 权限仍被拒绝
                    // Below API 23 a denial sends nothing, because the rationale check used here
                    // exists only from that level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //用户被拒绝
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            homeFragment?.storagePermissionCallback?.invoke("false")
                        } else { // 用户选择不再询问

                            homeFragment?.storagePermissionCallback?.invoke("no_inquiry")
                        }
                    }
                }
            }
            Code.BACKGROUND_LOCATION_CODE -> {
                // The intent opens this app's details page in system settings; it is built up
                // front but used only in the no-rationale denial case.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                // 如果用户不允许使用权限，我们将不会继续。
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) { // 权限被授予

                } else { // 权限仍被拒绝
                    // A denial with no rationale means the prompt is suppressed, so the toast is
                    // followed by the settings page; otherwise only the toast appears. A grant
                    // does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        // 用户选择不再询问
                        showLongToast("请始终允许定位，否则应用退到后台或手机锁屏后无法记录行车轨迹")
                        startActivity(intent)
                    } else {
                        showLongToast("请始终允许定位，否则应用退到后台或手机锁屏后无法记录行车轨迹")
                    }
                }
            }

        }
    }

    /**
     * 接收EventBus事件，切换到对应页面并通知行程页
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false)
    fun onMoonEvent(bean: AllBusBean.MainActivityBean?) {
        // Only type 1 changes the UI; type 2 only logs and other types are ignored.
        bean?.let {
            when (bean.type) {
                1 -> {
                    // For a different tab, the switch is posted to the container's message queue
                    // and the trip event follows it; on the same tab only the event is sent.
                    // Example: on home (mLastIndex 0), position 1 with childPosition 2 opens the
                    // trip tab, then posts a TripFragmentBean with position 2.
                    if (bean.position != mLastIndex) {
                        findViewById<FragmentContainerView>(R.id.mainActivityFl).post {
                            switchFragment(bean.position) {
                                // childPosition lands in the arguments only when the fragment is
                                // first added; a shown or reattached fragment learns it only from
                                // putToTripFragment.
                                it.putInt("position", bean.childPosition)
                            }
                            putToTripFragment(bean.childPosition)
                        }
                    } else {
                        putToTripFragment(bean.childPosition)
                    }
                }
                2 -> {
                    ELog.e(tag, "开启轨迹2")
                }
                else -> {}
            }
        }
    }

    private fun putToTripFragment(position: Int) {
        // Type 1 plus the child position is what the trip page receives after a MainActivityBean
        // of type 1.
        val tripFragmentBean = AllBusBean.TripFragmentBean()
        tripFragmentBean.type = 1
        tripFragmentBean.position = position
        EventBusUtil.post(tripFragmentBean)
    }

    private fun onHomeClick() {
        switchFragment(0)
    }

    private fun onTripClick() {
        switchFragment(1)
    }

    private fun onMyClick() {
        switchFragment(3)
    }

    /**
     * Positions 0, 1 and 3 each map to one fragment class; the new instance is cached so later
     * calls return the same object.
     */
    private fun getFragment(position: Int): Fragment {
        var fragment = mFragments.get(position)
        if (fragment == null) {
            when (position) {
                0 -> fragment = HomeFragment().also { homeFragment = it }
                1 -> fragment = TripFragment()
                3 -> fragment = MyFragment()
                else -> {
                }
            }
            mFragments.put(position, fragment)
        }
        return fragment!!
    }

    private fun switchFragment(position: Int) {
        switchFragment(position) {}
    }

    /**
     * block fills the arguments bundle and runs only when the fragment is added, not when it is
     * shown or reattached.
     */
    private fun switchFragment(
        position: Int,
        block: (bundle: Bundle) -> Unit
    ) {
        // All tabs are reset first so only the chosen one ends up highlighted; position 3 uses
        // dark mode while 0 and 1 use light mode.
        resetAll()
        when (position) {
            0 -> {
                setLightMode()
                // 改变其图片和文字颜色
                findViewById<AppCompatImageView>(R.id.mainActivityIvHomePage).setImageResource(R.drawable.home_page_select)
                TextUtil.tvSetColor(findViewById(R.id.mainActivityTvHomePage), R.color.colorFF7900)
            }
            1 -> {
                setLightMode()
                findViewById<AppCompatImageView>(R.id.mainActivityIvTrip).setImageResource(R.drawable.trip_select)
                TextUtil.tvSetColor(findViewById(R.id.mainActivityTvTrip), R.color.colorFF7900)
            }
            3 -> {
                setDarkMode()
                // 改变其图片和文字颜色
                findViewById<AppCompatImageView>(R.id.mainActivityIvMy).setImageResource(R.drawable.my_select)
                TextUtil.tvSetColor(findViewById(R.id.mainActivityTvMy), R.color.colorFF7900)
            }
        }
        val transaction = supportFragmentManager.beginTransaction()
        //根据tag获取对应的fragment
        mCurrentFragment = supportFragmentManager.findFragmentByTag(getTagFromPosition(position))
        mLastFragment = supportFragmentManager.findFragmentByTag(getTagFromPosition(mLastIndex))
        if (mCurrentFragment == null) {
            mCurrentFragment = getFragment(position)
        }
        mCurrentFragment?.let {
            if (it.isAdded) {
                transaction.show(it)
            } else if (it.isDetached) {
                transaction.attach(it)
            } else {
                val bundle = Bundle()
                block(bundle)
                mCurrentFragment!!.arguments = bundle
                transaction.add(
                    R.id.mainActivityFl,
                    mCurrentFragment!!, getTagFromPosition(position)
                )
            }
            // Every other added fragment is detached, so only one stays attached; detached ones
            // keep their instance and come back through attach.
            val fragments = supportFragmentManager.fragments
            for (fm in fragments) {
                if (fm != it && fm.isAdded) {
                    transaction.detach(fm)
                }
            }
        }
        // commit is asynchronous, so refreshData below runs before the transaction is applied.
        transaction.commit()
        (mCurrentFragment as? BaseFragment)?.run {
            refreshData()
        }
        //保存当前的position
        mLastIndex = position
    }

    /**
     * Puts every tab icon and label back to its unselected image and color.
     */
    private fun resetAll() {
        findViewById<AppCompatImageView>(R.id.mainActivityIvHomePage).setImageResource(R.drawable.home_page_no_select)
        findViewById<AppCompatTextView>(R.id.mainActivityTvHomePage).let {
            TextUtil.tvSetColor(it, R.color.color333333)
        }
        findViewById<AppCompatImageView>(R.id.mainActivityIvTrip).setImageResource(R.drawable.trip_no_select)
        findViewById<AppCompatTextView>(R.id.mainActivityTvTrip).let {
            TextUtil.tvSetColor(it, R.color.color333333)
        }
        findViewById<AppCompatImageView>(R.id.mainActivityIvMy).setImageResource(R.drawable.my_no_select)
        findViewById<AppCompatTextView>(R.id.mainActivityTvMy).let {
            TextUtil.tvSetColor(it, R.color.color333333)

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The stored "Account" entry is removed whenever the activity is destroyed.
        SPHelper.remove("Account")
        // Destroyed without finish (a configuration change), it leaves the event bus here.
        EventBusUtil.unregister(this)

    }

    /**
     * Tags join the class name and position, e.g. position 1 gives "MainActivity:1"; add and
     * findFragmentByTag must build them the same way.
     */
    private fun getTagFromPosition(position: Int): String = "%s:%s".format(tag, position)

    private fun canCheckInvalidHint(): Boolean {
        val userCheckInvalid =
            SPHelper.getString("userCheckInvalid")
        // Blocks when the stored "userCheckInvalid" is missing, empty or "true"; any other value,
        // such as "false", returns false and lets the tab switch.
        val canApply = (userCheckInvalid == null || userCheckInvalid == "") || ("true" == userCheckInvalid)
        if (canApply) {
            textHintDialog.initView {
                setContent(R.string.warm_prompt, R.string.please_first_add_carr_wait_apply)
            }
            // Confirming opens the upload authentication page, followed by the base class's
            // transition.
            textHintDialog.setSureClickListener {
                startActivity(
                    Intent(
                        this,
                        UploadAuthenticationDataNextActivity::class.java
                    )
                )
                withTransition()
            }
            textHintDialog.show(supportFragmentManager)
        }
        return canApply
    }

    override
    fun finish() {
        // Unregistering before super.finish stops event delivery during teardown; onDestroy
        // unregisters again.
        EventBusUtil.unregister(this)
        super.finish()
    }

}
