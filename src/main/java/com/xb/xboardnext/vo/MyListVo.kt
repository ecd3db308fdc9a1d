package com.xb.xboardnext.vo

import androidx.fragment.app.z_2

class MyListVo(var img: Int, var name: Int, var auth: Boolean, var frame: z_2) {
    /**
     * Field-by-field copy; later edits to auth on the copy leave the source unchanged.
     */
    constructor(item: MyListVo) : this(item.img, item.name, item.auth, item.frame)

}
