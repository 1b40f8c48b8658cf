/*
 * Lets the user pick a capture mode, opens CameraActivity to take a photo, sends that photo to a
 * recognition service, and shows the recognized text in DataActivity. Each click handler checks
 * the App.mPermission set first and asks for permissions instead of opening the camera when any is
 * missing. The request code given to startActivityForResult is the only thing onActivityResult
 * uses to pick the recognizer. The camera and every recognizer use the same path from
 * FileUtils.getSaveFile, so the photo is written and then read from one file. Each recognition
 * callback rebuilds historyBean, serializes it with Gson and passes that JSON to
 * DataActivity.startActivity.
 */
package com.selvarex.decode.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.apkfuns.logutils.LogUtils
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.google.gson.Gson
import com.selvarex.decode.App
import com.selvarex.decode.R
import com.selvarex.decode.activitys.CameraActivity
import com.selvarex.decode.activitys.DataActivity
import com.selvarex.decode.beans.BillBean
import com.selvarex.decode.beans.HistoryBean
import com.selvarex.decode.beans.PlateNumberBean
import com.selvarex.decode.beans.QrCodeBean
import com.selvarex.decode.beans.WriteBean
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.FileUtils
import com.selvarex.decode.utils.RecognizeService

import java.io.File

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class TextFragment : BaseFragment() {

    /**
     * Rebuilt from scratch in every recognition callback and read only right after it is filled,
     * so it holds just the most recent record.
     */
    private var historyBean:HistoryBean?=null
    /**
     * These request codes must stay distinct, because onActivityResult tells the capture modes
     * apart only by comparing against them.
     */
    private val REQUEST_CODE_LICENSE_PLATE:Int = 122 //车牌
    private val REQUEST_CODE_BANKCARD = 111 // 银行卡
    private val REQUEST_CODE_QRCODE = 127 //二维码
    private val REQUEST_CODE_RECEIPT = 124 //通用票据
    private val REQUEST_CODE_HANDWRITING = 129 //手写
    override fun getLayoutId(): Int = R.layout.frg_text_layout

    /**
     * Returns null, so this fragment supplies no Api object; recognition goes through
     * RecognizeService and the OCR SDK instead.
     */
    override fun onApiCreate(): Api? =null


    /**
     * The listeners are wired here because initClick looks its buttons up through the fragment's
     * view, which must already exist.
     */
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initClick()
    }

    private fun initClick() {
        // The non-null assertion throws if the view is gone or the id is missing from the layout,
        // so initClick must only run once the view is created.
        view?.findViewById<ImageView>(R.id.textClick)!!
            .setOnClickListener {
                // The permission array is spread into varargs; if any permission is missing,
                // nothing is launched and only the permission request is made.
                if (EasyPermissions.hasPermissions(mContext,*App.mPermission)) {
                    // The outputFilePath extra tells the camera where to save; onActivityResult
                    // later calls getSaveFile again and reads from the path it returns.
                    val intent = Intent(mContext, CameraActivity::class.java)
                    intent.putExtra(
                        "outputFilePath",
                        FileUtils.getSaveFile(mContext).absolutePath
                    )
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    // The text button is tied to the handwriting request code, so its photo goes
                    // to recHandwriting.
                    startActivityForResult(intent, REQUEST_CODE_HANDWRITING)
                }else{
                    getPermission()
                }
            }
        view?.findViewById<ImageView>(R.id.billClick)!!
            .setOnClickListener {
                if (EasyPermissions.hasPermissions(mContext,*App.mPermission)) {
                    val intent = Intent(mContext, CameraActivity::class.java)
                    intent.putExtra(
                        "outputFilePath",
                        FileUtils.getSaveFile(mContext).absolutePath
                    )
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    // The bill button sends the same general content type and is told apart only
                    // by the receipt request code.
                    startActivityForResult(intent, REQUEST_CODE_RECEIPT)
                }else{
                    getPermission()
                }
            }
        view?.findViewById<ImageView>(R.id.qrCodeClick)!!
            .setOnClickListener {
                if (EasyPermissions.hasPermissions(mContext,*App.mPermission)) {
                    val intent = Intent(mContext, CameraActivity::class.java)
                    intent.putExtra(
                        "outputFilePath",
                        FileUtils.getSaveFile(mContext).absolutePath
                    )
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    // The QR button also uses the general content type; the QR handling is chosen
                    // only by its request code.
                    startActivityForResult(intent, REQUEST_CODE_QRCODE)
                }else{
                    getPermission()
                }
            }
        view?.findViewById<ImageView>(R.id.cardClick)!!
            .setOnClickListener {
                if (EasyPermissions.hasPermissions(mContext,*App.mPermission)) {
                    val intent = Intent(mContext, CameraActivity::class.java)
                    intent.putExtra(
                        "outputFilePath",
                        FileUtils.getSaveFile(mContext).absolutePath
                    )
                    // The bank card mode is the only one that sends the bankCard content type;
                    // every other mode sends general.
                    intent.putExtra(
                        "contentType",
                        "bankCard"
                    )
                    startActivityForResult(intent, REQUEST_CODE_BANKCARD)
                }else{
                    getPermission()
                }
            }
        view?.findViewById<ImageView>(R.id.carClick)!!
            .setOnClickListener {
                if (EasyPermissions.hasPermissions(mContext,*App.mPermission)) {
                    val intent = Intent(mContext, CameraActivity::class.java)
                    intent.putExtra(
                        "outputFilePath",
                        FileUtils.getSaveFile(mContext).absolutePath
                    )
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    // The plate mode also sends general; the plate recognizer is chosen only by
                    // this request code.
                    startActivityForResult(intent, REQUEST_CODE_LICENSE_PLATE)
                }else{
                    getPermission()
                }
            }
    }

    private fun getPermission() {
        // Request code 1 is used for this permission prompt, with a rationale dialog and confirm
        // and cancel buttons given in Chinese.
        EasyPermissions.requestPermissions(
            PermissionRequest.Builder(this, 1, *App.mPermission)
                .setRationale("使用该功能需要给予必要权限")
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .build()
        )
    }

    /**
     * The checks are separate ifs, but at most one can match because the codes differ; any result
     * other than RESULT_OK, such as a cancelled capture, leaves every branch skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode== REQUEST_CODE_HANDWRITING && resultCode == Activity.RESULT_OK){
            RecognizeService.recHandwriting(mContext, FileUtils.getSaveFile(mContext).absolutePath){
                LogUtils.e("手写result========="+it)
                // Each recognized line is followed by a comma, so the words A and B give "A,B,"
                // and an empty words_result gives an empty string.
                var result = ""
                val bean: WriteBean = Gson().fromJson(it, WriteBean::class.java)
                bean.words_result.forEach {
                    result += it.words+","
                }
                // The record stores a Chinese type label, the current time in epoch milliseconds
                // as a string, and the joined text; it is then serialized and handed to
                // DataActivity.
                historyBean= HistoryBean()
                historyBean!!.type="手写文字"
                historyBean!!.time=System.currentTimeMillis().toString()
                historyBean!!.data=result
                val json = Gson().toJson(historyBean!!)
                DataActivity.startActivity(mContext, json)
            }
        }

        if (requestCode== REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK){
             RecognizeService.recBankCard(mContext,FileUtils.getSaveFile(mContext).absolutePath){
                 LogUtils.e("银行卡result========="+it)
                 // The replacements run on the raw response string, not on parsed fields, so every
                 // occurrence of Debit or Credit anywhere in it is replaced, and that whole string
                 // becomes the record's data.
                 var result = it.replace("Debit","借记卡")
                 result = result.replace("Credit","信用卡")
                 historyBean= HistoryBean()
                 historyBean!!.type="银行卡"
                 historyBean!!.time=System.currentTimeMillis().toString()
                 historyBean!!.data=result
                 val json = Gson().toJson(historyBean!!)
                 DataActivity.startActivity(mContext, json)
             }
        }

        if (requestCode== REQUEST_CODE_LICENSE_PLATE && resultCode == Activity.RESULT_OK){
              RecognizeService.recLicensePlate(mContext,FileUtils.getSaveFile(mContext).absolutePath){
                  // Only the number field of the parsed plate result is kept in the record.
                  val bean: PlateNumberBean = Gson().fromJson(it, PlateNumberBean::class.java)
                  historyBean=HistoryBean()
                  historyBean!!.type="车牌号"
                  historyBean!!.time = System.currentTimeMillis().toString()
                  historyBean!!.data=bean.words_result.number
                  val json = Gson().toJson(historyBean!!)
                  DataActivity.startActivity(mContext, json)
              }
        }


        if (requestCode== REQUEST_CODE_RECEIPT && resultCode == Activity.RESULT_OK){
            RecognizeService.recReceipt(
                mContext,FileUtils.getSaveFile(mContext).absolutePath
            ){
                LogUtils.e("通用票据result========="+it)
                // The bill text is joined with trailing commas, the same way as handwriting: the
                // lines X and Y become "X,Y,".
                var result = ""
                val bean: BillBean = Gson().fromJson(it, BillBean::class.java)
                bean.words_result.forEach {
                    result +=it.words+","
                }
                historyBean= HistoryBean()
                historyBean!!.type="通用票据"
                historyBean!!.time = System.currentTimeMillis().toString()
                historyBean!!.data=result
                val json = Gson().toJson(historyBean)
                DataActivity.startActivity(mContext, json)
            }
        }

        if (requestCode== REQUEST_CODE_QRCODE && resultCode == Activity.RESULT_OK){
            RecognizeService.recQrcode(mContext,FileUtils.getSaveFile(mContext).absolutePath
            ){
                LogUtils.e("二维码result========="+it)
                // If codes_result is empty, the record's data is just this prefix; a null text
                // list adds nothing, because orEmpty turns it into an empty list.
                var result = "二维码内容："
                val bean: QrCodeBean = Gson().fromJson(it, QrCodeBean::class.java)
                // Each entry's content (its texts, joined) is appended straight after the prefix,
                // with no separator between entries.
                bean.codes_result.forEach {
                    result +=it.text.orEmpty().joinToString("")
                }
                historyBean= HistoryBean()
                historyBean!!.type="二维码"
                historyBean!!.time = System.currentTimeMillis().toString()
                historyBean!!.data=result
                val json = Gson().toJson(historyBean)
                DataActivity.startActivity(mContext,json)
            }
        }
    }

    /**
     * Calls the OCR SDK directly instead of RecognizeService; idCardSide is passed through
     * unchanged, and the file at filePath is sent with direction detection on and a compression
     * quality of 20.
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.detectDirection = true
        // 设置图像参数压缩质量
        param.imageQuality = 20
        // The listener runs when the SDK returns, and only a non-null result leads to a record and
        // a DataActivity launch.
        OCR.getInstance(mContext).recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
            override fun onResult(result: IDCardResult?) {
                result?.run {
                    // Each missing field becomes an empty string, so it still gets its own line
                    // and the later fields keep their line positions.
                    val name = if(this.name!=null) this.name.toString() else ""
                    val sex = if(this.gender!=null)this.gender.toString() else ""
                    val minority = if(this.ethnic!=null)this.ethnic.toString() else ""
                    val idNumber = if(this.idNumber!=null)this.idNumber.toString()else ""
                    val address = if(this.address!=null)this.address.toString() else ""
                    // trimIndent strips the shared indent and drops the blank last line only. The
                    // result is five lines, each ending in a newline: name, sex, ethnic group, ID
                    // number and address.
                    val resultString = """
                        $name
                        $sex
                        $minority
                        $idNumber
                        $address
                        
                        """.trimIndent()
                    // The ID card record is built the same way as the other modes, with the
                    // five-line string as its data.
                    historyBean= HistoryBean()
                    historyBean!!.type="身份证"
                    historyBean!!.time=System.currentTimeMillis().toString()
                    historyBean!!.data=resultString
                    val json = Gson().toJson(historyBean)
                    DataActivity.startActivity(mContext, json)
                }
            }

            // An error builds no record and opens no screen, so a failed ID card recognition
            // leaves the user where they were.
            override fun onError(error: OCRError) {
            }
        })
    }

}
