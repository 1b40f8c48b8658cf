package com.selvarex.decode.beans

/**
 * The OCR service's QR code answer: one entry per code found, with its type (e.g. QR_CODE) and
 * the texts it holds.
 */
class QrCodeBean {
    var codes_result: List<CodesResultBean> = ArrayList()

    class CodesResultBean {
        var type: String? = null
        var text: List<String>? = null
    }
}
