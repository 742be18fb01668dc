package com.android.groupsharetrip.util

import com.android.groupsharetrip.bean.ChoosePinYinDataBean

class PinyinComparatorUtil : Comparator<ChoosePinYinDataBean<Any>> {
    override fun compare(
        o1: ChoosePinYinDataBean<Any>,
        o2: ChoosePinYinDataBean<Any>
    ): Int {
        // "@" sorts before and "#" after every other letter. All other letters compare as plain
        // strings, and equal letters compare as equal.
        return if (o1.letter == o2.letter) {
            0
        } else if (o1.letter == "@" || o2.letter == "#") {
            -1
        } else if (o1.letter == "#" || o2.letter == "@") {
            1
        } else {
            o1.letter.compareTo(o2.letter)
        }
    }
}
