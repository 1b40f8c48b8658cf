package com.selvarex.decode.beans

/**
 * A course's detail as the course server answers it: name, introduction and its lessons.
 */
class PlayDetailBean {
    var name: String? = null
    var info: String? = null
    var materials: List<MaterialsBean> = ArrayList()

    /**
     * One lesson: the video's url, and whether it is the one selected in the list (not sent by
     * the server).
     */
    class MaterialsBean {
        var url: String = ""
        var checkPlay: Boolean = false
    }
}
