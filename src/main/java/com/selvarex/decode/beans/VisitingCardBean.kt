package com.selvarex.decode.beans

import com.google.gson.annotations.SerializedName

/**
 * The OCR service's business card answer: each field is the list of texts read for it, under the
 * service's upper-case key.
 */
class VisitingCardBean {
    var words_result: WordsResultBean? = null

    class WordsResultBean {
        @SerializedName("NAME")
        var name: List<String>? = null
        @SerializedName("FAX")
        var fax: List<String>? = null
        @SerializedName("TEL")
        var tel: List<String>? = null
        @SerializedName("TITLE")
        var title: List<String>? = null
        @SerializedName("MOBILE")
        var mobile: List<String>? = null
        @SerializedName("COMPANY")
        var company: List<String>? = null
        @SerializedName("EMAIL")
        var email: List<String>? = null
        @SerializedName("ADDR")
        var addr: List<String>? = null
    }
}
