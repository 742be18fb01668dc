/*
 * Holds one user's profile as mutable strings, each defaulting to empty so reads never return
 * null; being Serializable, the whole object can be put into an Intent or Bundle.
 */
package com.android.groupsharetrip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class UserInformationBean : Serializable {
      var account: String = ""
      var certificationStatus: String = ""
      var createBy: String = ""
      var createTime: String = ""
      var documentType: String = ""
      var gender: String = ""
      var id: String = ""
      var idNumber: String = ""
      var modifyBy: String = ""
      var modifyTime: String = ""
      var name: String = ""
      var nation: String = ""
      var phone: String = ""
      var status: String = ""
      var version: String = ""
      var userImg : String = ""

}
