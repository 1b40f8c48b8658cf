package com.selvarex.decode.beans

/**
 * One template of the creation page: its title and picture.
 */
class CreationBean {
    var title: String? = null
    var img: String? = null
}
