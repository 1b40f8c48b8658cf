package com.selvarex.decode.beans

/**
 * The OCR service's business card answer: each field is the list of texts read for it.
 */
class VisitingCardBean {
    var words_result: WordsResultBean? = null

    class WordsResultBean {
        var name: List<String>? = null
        var fax: List<String>? = null
        var tel: List<String>? = null
        var title: List<String>? = null
        var mobile: List<String>? = null
        var company: List<String>? = null
        var email: List<String>? = null
        var addr: List<String>? = null
    }
}
