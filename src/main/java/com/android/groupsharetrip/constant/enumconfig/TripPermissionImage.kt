/*
 * Pairs one setting-step caption with the drawable resource id that illustrates it.
 */
package com.android.groupsharetrip.constant.enumconfig

data class TripPermissionImage(val value: String,val image : Int)
