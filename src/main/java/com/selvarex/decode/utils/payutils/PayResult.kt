package com.selvarex.decode.utils.payutils

/**
 * The answer of the pay SDK: "resultStatus" (9000 = paid), "result" and "memo".
 */
class PayResult(rawResult: Map<String?, String?>) {

    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    init {
        resultStatus = rawResult["resultStatus"]
        result = rawResult["result"]
        memo = rawResult["memo"]
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
