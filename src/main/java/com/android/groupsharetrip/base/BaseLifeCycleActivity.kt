/*
 * Adds a view model to BaseActivity. beforeLayout, which runs in onCreate before setContentView,
 * obtains VM through ViewModelProvider with the application factory. It then observes the model's
 * toast and loading-dialog state for this activity's lifecycle and finally calls initViewModel.
 */
package com.android.groupsharetrip.base

import android.content.Intent
import com.android.groupsharetrip.util.CommonUtil
import com.android.groupsharetrip.util.CustomToast
import androidx.lifecycle.ViewModelProvider

abstract class BaseLifeCycleActivity<VM: BaseViewModel<*>> : BaseActivity() {

    lateinit var viewModel: VM

    /**
     * JvmName avoids a clash with the getViewModel JVM getter that Kotlin generates for the
     * viewModel property.
     */
    @JvmName("obtainViewModel")
    fun getViewModel(): VM = viewModel

    /**
     * A subclass that overrides beforeLayout must call super; otherwise viewModel stays
     * uninitialised and reading it throws.
     */
    override fun beforeLayout() {
        // 初始化viewModel
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            CommonUtil.getClass<VM>(this)
        )
        /**
         * 显示viewModel发出的toast消息
         */
        viewModel.toast.observe(this) {
            // A String is shown as text, an Int goes to the Int overload, and any other value is
            // shown through its toString.
            if (it is String) {
                CustomToast.showToast(it)
            }else if (it is Int) {
                CustomToast.showToast(it)
            } else {
                CustomToast.showToast(it.toString())
            }
        }
        /**
         * 显示隐藏loadingDialog
         */
        viewModel.loadingDialogState.observe(this) {
            // A non-null state shows the loading dialog and null hides it.
            it?.let {
                showLoadingDialog(it)
            } ?: hideLoadingDialog()
        }
        initViewModel()
    }

    open fun initViewModel() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 判断ViewModel是否初始化
     */
    fun isViewModelInitialised() = this::viewModel.isInitialized
}
