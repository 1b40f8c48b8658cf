/*
 * Hosts the home screen: a two-page pager with a page indicator, a history list reloaded from
 * shared preferences on every resume, and buttons that open camera screens for ID card, bank card
 * and driving licence capture. At startup the OCR SDK is authorized, and only when a token arrives
 * is native camera quality control set up. Camera results return through onActivityResult, are
 * matched by request code and returned content type, and are sent for recognition. Each recognized
 * text is wrapped in a HistoryBean, turned into JSON and passed to DataActivity. Back must be
 * pressed twice within three seconds to finish, and onDestroy releases the camera helper and the
 * OCR instance.
 */
package com.selvarex.decode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.apkfuns.logutils.LogUtils
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.activitys.BaseActivity
import com.selvarex.decode.activitys.CameraActivity
import com.selvarex.decode.activitys.CameraDataActivity
import com.selvarex.decode.activitys.CopyActivity
import com.selvarex.decode.activitys.DataActivity
import com.selvarex.decode.activitys.MineActivity
import com.selvarex.decode.activitys.login.LoginActivity
import com.selvarex.decode.beans.HistoryBean
import com.selvarex.decode.fragments.BaseFragment
import com.selvarex.decode.fragments.CardFragment
import com.selvarex.decode.fragments.TextFragment
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.ActivityManager
import com.selvarex.decode.utils.FileUtils
import com.selvarex.decode.utils.RecognizeService
import com.selvarex.decode.utils.RecyUtils
import com.selvarex.decode.utils.baserecycler.RecyclerAdapter
import com.selvarex.decode.utils.baserecycler.RecyclerViewHolder
import com.selvarex.decode.utils.DateUtils
import com.selvarex.lib_base.utils.SPUtil
import java.io.File
import kotlinx.android.synthetic.main.act_main_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class MainActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared by a delayed runnable 3000 ms later; a second press
     * while it is true finishes the activity.
     */
    private var hasPressedBack = false
    private lateinit var historyAdapter: RecyclerAdapter<HistoryBean>
    /**
     * Holds the latest recognition record; each success callback overwrites it just before it is
     * serialized.
     */
    private var historyBean: HistoryBean? = null
    /**
     * Shared by ID card and bank card capture, so onActivityResult tells them apart by the
     * contentType extra in the returned intent.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val REQUEST_CODE_DRIVING_LICENSE = 103
    private val REQUEST_CODE_VEHICLE_LICENSE = 104
    /**
     * The pager adapter hands out these exact instances, so list order fixes page order: index 0
     * is TextFragment and index 1 is CardFragment.
     */
    val baseFragments = ArrayList<BaseFragment>()

    // 历史
    private val historyList = ArrayList<HistoryBean>()

    /**
     * initView must run here because it assigns the lateinit historyAdapter, which initData in
     * onResume uses later in the lifecycle.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        initView()
        initClick()
        // Authorization is asynchronous; the native license setup in initlicense runs only from
        // its success callback.
        initAccessTokenWithAkSk(); //自定义授权
    }

    private fun initView() {
        baseFragments.add(TextFragment())
        baseFragments.add(CardFragment())
        // Returns the stored fragments instead of creating new ones, and the item count follows
        // the list size, giving two pages.
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return baseFragments[position]
            }

            override fun getItemCount(): Int {
                return baseFragments.size
            }
        }
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page 0 shows the left indicator and hides the right one; any other position does
                // the reverse.
                if (position == 0) {
                    seeBarLeft.visibility = View.VISIBLE
                    seeBarRight.visibility = View.GONE
                } else {
                    seeBarLeft.visibility = View.GONE
                    seeBarRight.visibility = View.VISIBLE
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Bound to the historyList instance itself, so initData fills that same list in place and
        // then notifies the adapter.
        historyAdapter = object : RecyclerAdapter<HistoryBean>(historyList) {
            override fun bindData(
                holder: RecyclerViewHolder,
                historyBean: HistoryBean,
                position: Int
            ) {
                holder.setText(R.id.adapterTitle, historyBean.type)
                // time is force-unwrapped, so a stored record with a null time throws while its
                // row is bound.
                DateUtils.parseTimeInMillisToString(historyBean.time!!.toLong(), 9)
            }

            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_history
            }
        }
        RecyUtils.setRyLayoutManagerVer(recyclerView, mContext)
        recyclerView.adapter = historyAdapter
        // The tapped record is serialized again to JSON and passed to CopyActivity.
        historyAdapter.setOnItemClickListener { v, position ->
            val json = Gson().toJson(historyList[position])
            CopyActivity.startActivity(mContext, json)
        }
    }

    /**
     * Rebuilds the list from the string stored under file "history" and key "history_key"; a null
     * or blank value only shows the empty label.
     */
    private fun initData() {
        historyList.clear()
        val historyStr = SPUtil.getString(mContext, "history", "history_key")
        if (historyStr.isNullOrBlank()) {
            noDataTv.visibility = View.VISIBLE
        } else {
            noDataTv.visibility = View.GONE
            // The TypeToken keeps the generic element type so Gson builds HistoryBean objects
            // rather than plain maps.
            val historyLs = Gson().fromJson<ArrayList<HistoryBean>>(
                historyStr,
                object : TypeToken<ArrayList<HistoryBean>>() {
                }.type
            )
            // Appends to the list that was just cleared, so repeated resumes do not duplicate
            // records.
            historyList.addAll(historyLs)
            historyAdapter.notifyDataSetChanged()
        }

    }

    /**
     * 以AK/SK方式初始化
     */
    private fun initAccessTokenWithAkSk() {
        // The result listener receives either an AccessToken or an OCRError; only success
        // continues to the camera license setup.
        OCR.getInstance(mContext).initAccessTokenWithAkSk(
            object : OnResultListener<AccessToken> {
                override fun onResult(result: AccessToken) {
                    // 调用成功，返回AccessToken对象
                    initlicense()
                    Log.d("MainActivity", "onResult")
                }

                override fun onError(error: OCRError) {
                    // 调用失败，返回OCRError对象
                    error.printStackTrace()
                    Log.e("MainActivity", "onError: " + error.message)
                }
            }, applicationContext, "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY"
        )
    }

    /**
     * Passes the license from the same OCR instance to CameraNativeHelper; the error callback
     * turns codes 10, 11 and 12 into fixed messages, and any other code is shown as its number,
     * e.g. 13 gives "13".
     */
    private fun initlicense() {
        CameraNativeHelper.init(
            this,
            OCR.getInstance(this).license
        ) { errorCode, e ->
            val msg = when (errorCode) {
                10 -> "加载so失败，请确保apk中存在ui部分的so"
                11 -> "授权本地质量控制token获取失败"
                12 -> "本地质量控制"
                else -> errorCode.toString()
            }
            // runOnUiThread puts the toast on the main thread whichever thread the callback runs
            // on.
            runOnUiThread {
                Toast.makeText(
                    this@MainActivity,
                    "本地质量控制初始化错误，错误原因： $msg",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    /**
     * Each capture button first checks App.mPermission; if anything is missing it only requests
     * permissions, so the user must tap again after granting.
     */
    private fun initClick() {
        // 银行卡
        certificateClick.setOnClickListener {
            if (EasyPermissions.hasPermissions(mContext, *App.mPermission)) {
                // Type 2 is bank card, type 1 ID card and type 3 driving licence, matching
                // functionStart.
                functionStart(2)
            } else {
                getPermission()
            }
        }
        // 身份证
        idCardClick.setOnClickListener {
            if (EasyPermissions.hasPermissions(mContext, *App.mPermission)) {
                functionStart(1)
            } else {
                getPermission()
            }
        }
        // 驾驶证
        driveClick.setOnClickListener {
            if (EasyPermissions.hasPermissions(mContext, *App.mPermission)) {
                functionStart(3)
            } else {
                getPermission()
            }
        }
        // A missing or blank stored apptoken sends the user to login; otherwise the profile screen
        // opens.
        mineClick.setOnClickListener {
            val apptoken = SPUtil.getString(mContext, "apptoken", "apptoken_key")
            if (apptoken.isNullOrBlank()) {
                LoginActivity.startActivity(mContext)
            } else {
                MineActivity.startActivity(mContext)
            }
        }
    }

    /**
     * Types 1 and 2 open CameraDataActivity with REQUEST_CODE_CAMERA; 3 and 4 open CameraActivity
     * with content type "general" and differ only in request code; any other value does nothing.
     */
    private fun functionStart(type: Int) {
        when (type) {
            1 -> {
                val intent = Intent(this, CameraDataActivity::class.java)
                // Every branch passes the same save path, and onActivityResult reads the image
                // from that path rather than from the result intent.
                intent.putExtra("outputFilePath", FileUtils.getSaveFile(application).absolutePath)
                // Only the ID card capture turns on the native quality control flags.
                intent.putExtra("nativeEnable", true)
                intent.putExtra("nativeEnableManual", true)
                intent.putExtra(
                    "contentType",
                    "IDCardFront"
                )
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            }
            2 -> {
                val intent = Intent(this, CameraDataActivity::class.java)
                intent.putExtra("outputFilePath", FileUtils.getSaveFile(application).absolutePath)
                intent.putExtra(
                    "contentType",
                    "bankCard"
                )
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            }
            3 -> {
                val intent = Intent(mContext, CameraActivity::class.java)
                intent.putExtra("outputFilePath", FileUtils.getSaveFile(application).absolutePath)
                intent.putExtra(
                    "contentType",
                    "general"
                )
                startActivityForResult(intent, REQUEST_CODE_DRIVING_LICENSE)
            }
            4 -> {
                val intent = Intent(mContext, CameraActivity::class.java)
                intent.putExtra("outputFilePath", FileUtils.getSaveFile(application).absolutePath)
                intent.putExtra(
                    "contentType",
                    "general"
                )
                startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE)
            }
        }
    }

    // 获取权限
    private fun getPermission() {
        // Request code 1, with a rationale dialog that shows confirm and cancel buttons.
        EasyPermissions.requestPermissions(
            PermissionRequest.Builder(this, 1, *App.mPermission)
                .setRationale("使用该功能需要给予必要权限")
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .build()
        )
    }

    /**
     * Three separate checks by request code; only RESULT_OK is handled, so a cancelled capture
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent, an empty contentType or a value other than the three matched strings
        // leads to no recognition.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val contentType: String? = data.getStringExtra("contentType")
                // Recomputed with the same FileUtils call as functionStart, so it points to the
                // captured image.
                val filePath =
                    FileUtils.getSaveFile(applicationContext).absolutePath
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront" == contentType) {
                        LogUtils.e("身份证")
                        recIDCard(
                            "front",
                            filePath
                        )
                    } else if ("IDCardBack" == contentType) {
                        LogUtils.e("反面")
                        recIDCard(
                            "back",
                            filePath
                        )
                    } else if ("bankCard" == contentType) {
                        LogUtils.e("银行卡")
                        recCreditCard(filePath)
                    }
                }
            }
        }
        // Uses the same saved image file, and its result arrives as a raw string through the
        // RecognizeService listener.
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recVehicleLicense(
                this,
                FileUtils.getSaveFile(applicationContext).absolutePath,
                object : RecognizeService.ServiceListener {
                    override fun onResult(result: String) {
                        LogUtils.e("行驶证result=========$result")
                        val text = result.replace("\"words\":", "")
                            .replace("{\"words_result\":{", "")
                            .replace("\"direction\":", "")
                            .replace("\"words_result_num\":", "")
                            .replace("\"log_id\":", "")
                            .replace("-1", "")
                    }
                })
        }
        if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recDrivingLicense(
                this,
                FileUtils.getSaveFile(applicationContext).absolutePath,
                object : RecognizeService.ServiceListener {
                    override fun onResult(result: String) {
                        LogUtils.e("驾驶证result=========$result")
                        // Plain string replaces remove key names and the outer wrapper and keep
                        // the values inside the remaining punctuation, e.g.
                        // {"words_result":{"x":{"words":"A"}}} becomes "x":{"A"}}}.
                        val text = result.replace("\"words\":", "")
                            .replace("{\"words_result\":{", "")
                            .replace("\"direction\":", "")
                            .replace("\"words_result_num\":", "")
                            .replace("\"log_id\":", "")
                        // The record stores the current epoch milliseconds as a string, which the
                        // history adapter later parses back with toLong.
                        historyBean = HistoryBean().apply {
                            type = "驾驶证"
                            time = System.currentTimeMillis().toString()
                            this.data = text
                        }
                        val json = Gson().toJson(historyBean)
                        // The record is only handed on as JSON; this activity does not write it to
                        // the stored history.
                        DataActivity.startActivity(mContext, json)
                    }
                })
        }
    }

    /**
     * 身份证识别
     * @param idCardSide
     * @param filePath
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        // 身份证识别
        val param = IDCardParams()
        // Reads the image from the shared capture file; recIDCard is called with "front" or "back"
        // as the side.
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.detectDirection = true
        // 设置图像参数压缩质量0-100, 越大图像质量越好但是请求时间越长。
        param.imageQuality = 40
        // Recognition is asynchronous, and a null result is dropped without any message.
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                if (result != null) {
                    // Each missing field becomes an empty string, so the template below keeps one
                    // line per field even when the value is absent.
                    val name = if (result.name != null) result.name.toString() else ""

                    val gender = if (result.gender != null) result.gender.toString() else ""
                    val nation = if (result.ethnic != null) result.ethnic.toString() else ""
                    val idNum = if (result.idNumber != null) result.idNumber.toString() else ""
                    val address = if (result.address != null) result.address.toString() else ""
                    // trimIndent drops the blank first and last lines and the common indent; the
                    // blank line before the last stays. Name "A" with no ethnic value gives
                    // "A\nG\n\nN\nD\n", five lines each ending in a newline.
                    val data = """
                        $name
                        $gender
                        $nation
                        $idNum
                        $address
                        
                        """.trimIndent()
                    // Built the same way as the driving licence record, typed by card kind, so
                    // DataActivity receives the same JSON shape.
                    historyBean = HistoryBean().apply {
                        type = "身份证"
                        time = System.currentTimeMillis().toString()
                        this.data = data
                    }
                    val json = Gson().toJson(historyBean)
                    DataActivity.startActivity(mContext, json)
                }
            }

            override fun onError(error: OCRError) {
                // The toast is shown straight from the error callback, unlike the bank card error
                // path, which launches on the main dispatcher.
                Toast.makeText(this@MainActivity, "识别出错,请查看log错误代码", Toast.LENGTH_SHORT)
                    .show()
                Log.d("MainActivity", "onError: " + error.message)
            }
        })
    }

    /**
     * 银行卡识别
     */
    private fun recCreditCard(filePath: String) {
        // Only the image file is set; unlike the ID card request, no direction detection or
        // quality level is given.
        val param = BankCardParams()
        param.imageFile = File(filePath)
        OCR.getInstance(this).recognizeBankCard(param, object : OnResultListener<BankCardResult> {
            override fun onResult(result: BankCardResult?) {
                if (result != null) {
                    val bankCardNumber =
                        if (TextUtils.isEmpty(result.bankCardNumber)) "" else result.bankCardNumber
                    val bankName = if (TextUtils.isEmpty(result.bankName)) "" else result.bankName
                    // Credit and Debit get their own labels; any other card type value falls back
                    // to the unrecognized label.
                    val cardType = if (result.bankCardType == BankCardResult.BankCardType.Credit) {
                        "信用卡"
                    } else if (result.bankCardType == BankCardResult.BankCardType.Debit) {
                        "借记卡"
                    } else {
                        "不能识别"
                    }
                    // trimIndent drops only the last blank line, leaving number, bank name and card
                    // type on three lines, each ending in a newline.
                    val cardText =
                        """
                        $bankCardNumber
                        $bankName
                        $cardType
                       
                        """.trimIndent()

                    historyBean = HistoryBean().apply {
                        type = "银行卡"
                        time = System.currentTimeMillis().toString()
                        data = cardText
                    }
                    val json = Gson().toJson(historyBean)
                    DataActivity.startActivity(mContext, json)

                }

            }

            override fun onError(error: OCRError) {
                // Launching in lifecycleScope runs the toast on the main thread, and it is
                // cancelled if the activity is destroyed first.
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(
                        this@MainActivity,
                        "识别出错,请查看log错误代码",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                Log.d("tags", "onError: " + error.message)
            }
        })
    }

    /**
     * 监听点击手机返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key is handled here; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasPressedBack) {
                finish()
            } else {
                hasPressedBack = true
                // The first press only warns and starts a 3000 ms window, after which a press
                // counts as a first press again.
                Toast.makeText(this, mContext.resources.getText(R.string.zaianyici), Toast.LENGTH_LONG)
                    .show()
                //延迟3秒，如果超过这个时间则置hasPressedBack为false
                Handler().postDelayed({
                    hasPressedBack = false
                }, 3000)

            }
            // Returning true consumes the event, so the first press does not trigger the default
            // back behaviour.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reloading on every resume shows records saved by other screens as soon as the user returns.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    companion object {
        /**
         * Builds the intent without flags, so it only adds a new instance on top of the caller.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_main_layout
    }

    /**
     * Returning null means this screen uses no Api instance from the base class.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    /**
     * Frees the native camera helper and then the OCR instance before the superclass tears down
     * the activity.
     */
    override fun onDestroy() {
        // 释放内存资源
        CameraNativeHelper.release()
        OCR.getInstance(this).release()
        super.onDestroy()
    }
}
