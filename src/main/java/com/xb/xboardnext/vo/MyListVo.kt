/*
 * Row data: Int image and name values, an auth flag, and a Fragment.
 */
package com.xb.xboardnext.vo

import androidx.fragment.app.Fragment

class MyListVo(var img: Int, var name: Int, var auth: Boolean, var frame: Fragment) {
    /**
     * The copy shares the same Fragment instance as the source item.
     */
    constructor(item: MyListVo) : this(item.img, item.name, item.auth, item.frame)

}
