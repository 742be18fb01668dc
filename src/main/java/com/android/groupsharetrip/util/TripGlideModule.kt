package com.android.groupsharetrip.util

import com.bumptech.glide.module.AppGlideModule

/**
 * Glide 应用模块
 */
class TripGlideModule : AppGlideModule()
