package com.android.groupsharetrip.base

import androidx.lifecycle.ViewModelProvider

import com.android.groupsharetrip.util.CommonUtil
import com.android.groupsharetrip.util.CustomToast

abstract class BaseLifeCycleFragment<VM : BaseViewModel<*>> : BaseFragment() {

    lateinit var viewModel: VM

    @JvmName("obtainViewModel")
    fun getViewModel(): VM = viewModel

    fun isViewModelInitialised(): Boolean {
        return ::viewModel.isInitialized
    }

    open fun needShareWithActivity(): Boolean {
        return false
    }

    override fun beforeLayout() {
        // A view made again while the fragment lives keeps the viewModel and its observers; a fragment
        // added back after a destroy lost its observers with the old lifecycle and registers them again.
        if (isViewModelInitialised() && viewModel.toast.hasObservers()) return
        // When needShareWithActivity() returns true, the ViewModel is scoped to the host activity,
        // so fragments of that activity share one instance.
        viewModel = ViewModelProvider(
            if (needShareWithActivity()) activity!! else this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(CommonUtil.getClass<VM>(this))

        viewModel.toast.observe(this) {
            when (it) {
                is String -> CustomToast.showToast(it)
                is Int -> CustomToast.showToast(it)
                else -> CustomToast.showToast(it.toString())
            }
        }

        viewModel.loadingDialogState.observe(this) {
            // A null state hides the loading dialog; any other value is passed to
            // showLoadingDialog.
            when (it) {
                null -> hideLoadingDialog()
                else -> showLoadingDialog(it)
            }
        }

        // Runs after viewModel is assigned and both observers are registered, so subclasses can
        // use viewModel here.
        initViewModel()
    }

    open fun initViewModel() {}
}
