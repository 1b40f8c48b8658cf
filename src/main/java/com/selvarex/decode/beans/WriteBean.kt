package com.selvarex.decode.beans

/**
 * The OCR service's handwriting answer: one entry per line read.
 */
class WriteBean {
    var words_result: List<WordsResultBean> = ArrayList()

    class WordsResultBean {
        var words: String? = null
    }
}
