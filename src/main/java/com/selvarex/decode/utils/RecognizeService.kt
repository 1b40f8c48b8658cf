/*
 * Sends one photo file to the OCR SDK and passes the answer's raw JSON text on. Each public rec*
 * method only chooses which request of the OCR instance to make and hands it to recognize as a
 * function reference. recognize builds the request parameters from the file path and wraps the
 * ServiceListener in the SDK's listener. A success calls the ServiceListener with jsonRes; on an
 * error the ServiceListener is never called, so a caller waiting for the result hears nothing
 * back.
 */
package com.selvarex.decode.utils

import android.content.Context
import android.util.Log
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import java.io.File

/** Asks the OCR service to read one kind of document and hands its JSON text to the listener. */
object RecognizeService {
    private const val TAG = "RecognizeService"

    /**
     * Declared as a fun interface, so a caller can pass a lambda that takes the JSON text.
     */
    fun interface ServiceListener {
        fun onResult(result: String)
    }

    /**
     * OCR.getInstance(ctx) is looked up at each call, and recognize calls the request method bound
     * to that instance.
     */
    fun recVehicleLicense(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeVehicleLicense)

    fun recDrivingLicense(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeDrivingLicense)

    fun recBusinessCard(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeBusinessCard)

    fun recPassport(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizePassport)

    fun recHandwriting(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeHandwriting)

    fun recBankCard(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeBankCard)

    fun recLicensePlate(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeLicensePlate)

    fun recReceipt(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeReceipt)

    fun recQrcode(ctx: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener, OCR.getInstance(ctx)::recognizeQrcode)

    // An error is only logged: the screens that call this do nothing on a failed read.
    private fun recognize(
        filePath: String,
        listener: ServiceListener,
        request: (OcrRequestParams, OnResultListener<OcrResponseResult>) -> Unit
    ) {
        // Only the image file is set, and the path is not checked before the request is made.
        val params = OcrRequestParams().apply { imageFile = File(filePath) }
        request(params, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                listener.onResult(result.jsonRes)
            }

            override fun onError(error: OCRError) {
                Log.e(TAG, "recognition failed (${error.errorCode}): ${error.message}")
            }
        })
    }
}
