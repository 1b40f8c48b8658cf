package com.selvarex.decode.beans

/**
 * One entry of the history: the kind of scan, the time in epoch milliseconds as a string, and the
 * text read. Stored as JSON (Gson) under SP "history"/"history_key".
 */
class HistoryBean {
    var type: String? = null
    var time: String? = null
    var data: String? = null
}
