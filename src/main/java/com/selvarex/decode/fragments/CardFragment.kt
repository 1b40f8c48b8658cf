/*
 * Lets the user photograph a card or document through CameraActivity and runs the Baidu OCR SDK on
 * the picture. Each click starts the camera with a path from FileUtils.getSaveFile and a request
 * code. onActivityResult uses that code to pick a recognizer, then reads the image by calling
 * FileUtils.getSaveFile again. It turns the recognizer's output into readable text. Each result is
 * wrapped in a HistoryBean with a type label and a millisecond timestamp, serialized with Gson and
 * handed to DataActivity. ID cards go through recIDCard, which calls the OCR SDK directly; the
 * other types go through RecognizeService callbacks.
 */
package com.selvarex.decode.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.apkfuns.logutils.LogUtils
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.google.gson.Gson
import com.selvarex.decode.R
import com.selvarex.decode.activitys.CameraActivity
import com.selvarex.decode.activitys.DataActivity
import com.selvarex.decode.beans.HistoryBean
import com.selvarex.decode.beans.PassportBean
import com.selvarex.decode.beans.VisitingCardBean
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.FileUtils
import com.selvarex.decode.utils.RecognizeService
import java.io.File

class CardFragment : BaseFragment() {
    /**
     * Holds the latest result only; each recognition callback replaces it with a new bean before
     * serializing it.
     */
    private var historyBean: HistoryBean? = null
    /**
     * Request codes tie a result in onActivityResult to the click that started the camera, so they
     * must stay distinct from one another.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val REQUEST_CODE_BUSINESSCARD: Int = 128  // 名片
    private val REQUEST_CODE_VEHICLE_LICENSE = 120 // 识别行驶证
    private val REQUEST_CODE_DRIVING_LICENSE = 121 // 识别驾驶证
    private val REQUEST_CODE_PASSPORT = 125 // 护照
    private val REQUEST_CODE_BANKCARD = 111 // 银行卡

    /**
     * Returning null means this screen sets up no network Api; all recognition goes through the
     * OCR SDK.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_card_layout
    }

    override fun viewCreated(root: View, savedInstanceState: Bundle?) {
        initClick()
    }

    /**
     * Every listener builds the same kind of intent: an output file path for the photo, a
     * contentType telling CameraActivity what it is capturing, and a request code for routing the
     * result.
     */
    private fun initClick() {
        requireView().findViewById<ImageView>(R.id.bankClick).setOnClickListener {
            val intent = Intent(mContext, CameraActivity::class.java)
            intent.putExtra("outputFilePath",FileUtils.getSaveFile(mContext).absolutePath)
            intent.putExtra("contentType", "bankCard")
            // This click uses the business-card request code, so its photo is handled by the
            // business-card branch of onActivityResult even though contentType is "bankCard".
            startActivityForResult(intent, REQUEST_CODE_BUSINESSCARD)
        }

        requireView().findViewById<ImageView>(R.id.travelClick).setOnClickListener {
            val intent = Intent(mContext, CameraActivity::class.java)
            intent.putExtra("outputFilePath",FileUtils.getSaveFile(mContext).absolutePath)
            intent.putExtra("contentType", "general")
            startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
        }

        requireView().findViewById<ImageView>(R.id.passportClick).setOnClickListener {
            val intent = Intent(mContext, CameraActivity::class.java)
            intent.putExtra("outputFilePath",FileUtils.getSaveFile(mContext).absolutePath)
            intent.putExtra("contentType", "passport")
            startActivityForResult(intent, REQUEST_CODE_PASSPORT)
        }

        requireView().findViewById<ImageView>(R.id.carIdClick).setOnClickListener {
            val intent = Intent(mContext, CameraActivity::class.java)
            intent.putExtra("outputFilePath",FileUtils.getSaveFile(mContext).absolutePath)
            // Only the ID-card launch sets the two native flags, and only this contentType is
            // later read back from the returned intent.
            intent.putExtra("nativeEnable", true)
            intent.putExtra("nativeEnableManual", true)
            intent.putExtra("contentType", "IDCardBack")
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        }
    }

    /**
     * Each branch checks its own request code together with RESULT_OK, so a cancelled capture or
     * an unknown code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the ID-card branch needs data, because it reads contentType from the returned
        // intent to choose the side; the other branches ignore the intent.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && data != null) {
            val contentType = data.getStringExtra("contentType")
            val filePath = FileUtils.getSaveFile(mContext).absolutePath
            // An empty or missing contentType, or a value other than the two sides, leaves the
            // photo unrecognized.
            if (!TextUtils.isEmpty(contentType)) {
                if ("IDCardFront" == contentType) {
                    recIDCard("front", filePath)
                } else if ("IDCardBack" == contentType) {
                    recIDCard("back", filePath)
                }
            }
        }

        if (requestCode == REQUEST_CODE_BUSINESSCARD && resultCode == RESULT_OK) {
            RecognizeService.recBusinessCard(mContext,FileUtils.getSaveFile(mContext).absolutePath) {
                LogUtils.e("名片result=========$it")
                val visitingCard = Gson().fromJson(it,VisitingCardBean::class.java)
                val wordsResultBean = visitingCard.words_result
                var contentStr = ""
                // When words_result is null, contentStr stays empty, and a history entry with
                // empty data is still created and shown.
                if (wordsResultBean!=null){
                    contentStr += "姓名："+wordsResultBean.name+","
                    contentStr += "传真："+wordsResultBean.fax+","
                    contentStr += "联系方式："+wordsResultBean.tel+","
                    contentStr += "职位："+wordsResultBean.title+","
                    contentStr += "手机："+wordsResultBean.mobile+","
                    contentStr += "公司："+wordsResultBean.company+","
                    contentStr += "邮箱："+wordsResultBean.email+","
                    contentStr += "地址："+wordsResultBean.addr
                    // Brackets are removed across the whole string, so any that appear in the
                    // field values' own string form disappear as well.
                    contentStr = contentStr.replace("[","")
                    contentStr = contentStr.replace("]","")
                }

                historyBean = HistoryBean()
                historyBean!!.type = "名片"
                historyBean!!.time = System.currentTimeMillis().toString()
                historyBean!!.data = contentStr
                val json = Gson().toJson(historyBean)

                DataActivity.startActivity(mContext,json)
            }
        }


        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == RESULT_OK) {
            RecognizeService.recVehicleLicense(mContext,FileUtils.getSaveFile(mContext).absolutePath) {
                LogUtils.e("行驶证result=========$it")
                // The raw JSON is reduced by removing key text rather than by parsing it. For
                // example,
                // {"words_result":{"A":{"words":"X"}},"direction":0,"words_result_num":1,"log_id":5}
                // becomes "A":{"X"}},0,1,5}. Braces, quotes and the values of the removed keys
                // stay in the text.
                var contentStr = it.replace("\"words\":","")
                contentStr = contentStr.replace("{\"words_result\":{","")
                contentStr = contentStr.replace("\"direction\":","")
                contentStr = contentStr.replace("\"words_result_num\":","")
                contentStr = contentStr.replace("\"log_id\":","")

                historyBean = HistoryBean()
                historyBean!!.type = "行驶证"
                historyBean!!.time = System.currentTimeMillis().toString()
                historyBean!!.data = contentStr
                val json = Gson().toJson(historyBean)

                DataActivity.startActivity(mContext,json)
            }
        }


        if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == RESULT_OK) {
            RecognizeService.recDrivingLicense(mContext,FileUtils.getSaveFile(mContext).absolutePath) {
                LogUtils.e("驾驶证result=========$it")
                // Uses the same key-stripping steps as the vehicle-license branch, so its output
                // keeps the same leftover braces, quotes and numbers.
                var contentStr = it.replace("\"words\":","")
                contentStr = contentStr.replace("{\"words_result\":{","")
                contentStr = contentStr.replace("\"direction\":","")
                contentStr = contentStr.replace("\"words_result_num\":","")
                contentStr = contentStr.replace("\"log_id\":","")

                historyBean = HistoryBean()
                historyBean!!.type = "驾驶证"
                historyBean!!.time = System.currentTimeMillis().toString()
                historyBean!!.data = contentStr
                val json = Gson().toJson(historyBean)

                DataActivity.startActivity(mContext,json)
            }
        }


        if (requestCode == REQUEST_CODE_PASSPORT && resultCode == RESULT_OK) {
            RecognizeService.recPassport(mContext,FileUtils.getSaveFile(mContext).absolutePath) {
                LogUtils.e("护照result=========$it")
                val passportBean = Gson().fromJson(it,PassportBean::class.java)
                val wordsResultBean = passportBean.words_result
                var contentStr = ""
                // Fields are joined in a fixed order as label and value, separated by commas, and
                // the last one has no trailing comma.
                contentStr += "姓名："+wordsResultBean.姓名.words+","
                contentStr += "出生地点："+wordsResultBean.出生地点.words+","
                contentStr += "国家码："+wordsResultBean.国家码.words+","
                contentStr += "姓名拼音："+wordsResultBean.姓名拼音.words+","
                contentStr += "性别："+wordsResultBean.性别.words+","
                contentStr += "护照号码："+wordsResultBean.护照号码.words+","
                contentStr += "护照签发地点："+wordsResultBean.护照签发地点.words+","
                contentStr += "有效期至："+wordsResultBean.有效期至.words+","
                contentStr += "生日："+wordsResultBean.生日.words+","
                contentStr += "签发日期："+wordsResultBean.签发日期.words+","
                contentStr += "签发机关："+wordsResultBean.签发机关.words

                historyBean = HistoryBean()
                historyBean!!.type = "护照"
                historyBean!!.time = System.currentTimeMillis().toString()
                historyBean!!.data = contentStr
                val json = Gson().toJson(historyBean)

                DataActivity.startActivity(mContext,json)
            }
        }
    }


    /**
     * idCardSide must be "front" or "back", as passed from onActivityResult. filePath is the image
     * that CameraActivity wrote.
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.detectDirection = false
        // 设置图像参数压缩质量0-100
        param.imageQuality = 100

        // The listener runs when the SDK returns. A non-null result opens DataActivity. A null
        // result or an OCR error records nothing and opens no screen.
        OCR.getInstance(mContext).recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
            override fun onResult(result: IDCardResult?) {
                if (result != null){
                    // A missing field becomes an empty string, so the text always has five lines,
                    // some of which may be blank.
                    val name = if (result.name != null) result.name.toString() else ""
                    val gender = if (result.gender != null) result.gender.toString() else ""
                    val ethnic = if (result.ethnic != null) result.ethnic.toString() else ""
                    val idNumber = if (result.idNumber != null) result.idNumber.toString() else ""
                    val address = if (result.address != null) result.address.toString() else ""
                    // trimIndent drops the common indent and the blank first and last lines; the
                    // blank line before the last stays. Name A, gender B, ethnic C, number D and
                    // address E give "A\nB\nC\nD\nE\n", with a trailing newline.
                    val contentStr = """
                        $name
                        $gender
                        $ethnic
                        $idNumber
                        $address
                        
                        """.trimIndent()
                    historyBean = HistoryBean()
                    historyBean!!.type = "身份证"
                    historyBean!!.time = System.currentTimeMillis().toString()
                    historyBean!!.data = contentStr
                    LogUtils.e("contentStr======$contentStr")
                    val json = Gson().toJson(historyBean)

                    DataActivity.startActivity(mContext,json)
                }
            }

            override fun onError(error: OCRError) {

            }
        })
    }

}
