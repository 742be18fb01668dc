package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.network.BaseRepository

/**
 * 主界面的ViewModel：主界面只用到基类的toast和loading
 */
class MainViewModel(context: Application) : AllViewModel<BaseRepository>(context)
