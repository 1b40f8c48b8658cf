package com.selvarex.decode.beans

/**
 * One picture of the resource grid; img is the file's absolute path.
 */
class ResurceBean(var img: String)
