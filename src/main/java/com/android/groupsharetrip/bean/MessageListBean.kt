/*
 * Paged message result whose records stay null, not empty, until assigned.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class MessageListBean :Serializable{
   var count:Int =0
   var flag:Boolean =false
   var pages:String="1"
   var records:MutableList<MessageBean>? =null
}
