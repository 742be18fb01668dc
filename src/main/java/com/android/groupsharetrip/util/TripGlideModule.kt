package com.android.groupsharetrip.util

import g.f.a.p.a

/**
 * Glide 应用模块
 */
class TripGlideModule : a()
