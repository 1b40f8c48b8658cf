/*
 * Holds the passport answer. Each field of words_result starts as an empty WordsBean whose words
 * is null, so reading words_result.X.words for a field never filled gives null rather than a
 * missing object.
 */
package com.selvarex.decode.beans

/**
 * The OCR service's passport answer. The field names are the service's JSON keys.
 */
class PassportBean {
    var words_result: WordsResultBean = WordsResultBean()

    class WordsResultBean {
        var 姓名: WordsBean = WordsBean()
        var 出生地点: WordsBean = WordsBean()
        var 国家码: WordsBean = WordsBean()
        var 姓名拼音: WordsBean = WordsBean()
        var 性别: WordsBean = WordsBean()
        var 护照号码: WordsBean = WordsBean()
        var 护照签发地点: WordsBean = WordsBean()
        var 有效期至: WordsBean = WordsBean()
        var 生日: WordsBean = WordsBean()
        var 签发日期: WordsBean = WordsBean()
        var 签发机关: WordsBean = WordsBean()
    }

    class WordsBean {
        var words: String? = null
    }
}
