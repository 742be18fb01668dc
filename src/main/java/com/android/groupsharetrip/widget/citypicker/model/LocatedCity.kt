/*
 * A City whose third constructor argument is always the fixed label "当前城市".
 */
package com.android.groupsharetrip.widget.citypicker.model

class LocatedCity(name: String?, code: String?, province: String?) :
    City(name, code, "当前城市", province) {

}
