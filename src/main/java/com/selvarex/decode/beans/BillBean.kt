package com.selvarex.decode.beans

/**
 * The OCR service's receipt answer: one entry per line read.
 */
class BillBean {
    var words_result: List<WordsResultBean> = ArrayList()

    class WordsResultBean {
        var words: String? = null
    }
}
