package com.selvarex.decode.beans

/**
 * The OCR service's licence plate answer.
 */
class PlateNumberBean {
    var words_result: WordsResultBean = WordsResultBean()

    class WordsResultBean {
        var number: String? = null
    }
}
