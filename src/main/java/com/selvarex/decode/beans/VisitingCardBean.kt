package com.selvarex.decode.beans

import com.google.gson.annotations.SerializedName

/**
 * The OCR service's business card answer. The service names the keys in upper case (NAME, FAX,
 * ...); the lower-case spelling is accepted as well.
 */
class VisitingCardBean {
    var words_result: WordsResultBean? = null

    class WordsResultBean {
        @SerializedName(value = "NAME", alternate = ["name"])
        var name: List<String>? = null

        @SerializedName(value = "FAX", alternate = ["fax"])
        var fax: List<String>? = null

        @SerializedName(value = "TEL", alternate = ["tel"])
        var tel: List<String>? = null

        @SerializedName(value = "TITLE", alternate = ["title"])
        var title: List<String>? = null

        @SerializedName(value = "MOBILE", alternate = ["mobile"])
        var mobile: List<String>? = null

        @SerializedName(value = "COMPANY", alternate = ["company"])
        var company: List<String>? = null

        @SerializedName(value = "EMAIL", alternate = ["email"])
        var email: List<String>? = null

        @SerializedName(value = "ADDR", alternate = ["addr"])
        var addr: List<String>? = null
    }
}
