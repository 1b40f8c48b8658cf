/*
 * Shows and edits the signed-in user's profile (avatar, name and signature) and can delete the
 * account. On create, the stored token is sent to ContrastBackend on an IO coroutine and the
 * result fills the views on the main thread. Picking an avatar only records a cropped image path
 * in imgUrl. Saving then scales that image, writes it to App.outPutPath, reads it back as bytes
 * and sends it with the edited text. All work hops between Dispatchers.IO and Dispatchers.Main
 * through nested lifecycleScope launches, so it is bound to the activity's lifecycle.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.App
import com.selvarex.decode.MainActivity
import com.selvarex.decode.R
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.ActivityManager
import com.selvarex.decode.utils.SaveUtils
import com.selvarex.decode.utils.baserecycler.GlideUtils
import com.selvarex.lib_base.utils.GlideEngine
import com.selvarex.lib_base.utils.RecorderUtil
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File

import kotlinx.android.synthetic.main.act_edit_mine_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditMineDataActivity : BaseActivity() {
    /**
     * Cropped path of the chosen avatar. It stays null until the picker returns, and saveData
     * takes null to mean no new avatar.
     */
    var imgUrl: String? = null

    /**
     * initView runs first so the click listeners exist before initData starts filling the fields.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        headClick.setOnClickListener {
                selectImg()//选头像
        }
        saveClick.setOnClickListener {
            saveData()//保存信息
        }
        backClick.setOnClickListener {
            finish()
        }
        logoutClick.setOnClickListener {
            logOut()//注销账号
        }
    }

    private fun initData() {
        // The same SPUtil file and key pair that saveData reads and logOut clears.
        var token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        lifecycleScope.launch(Dispatchers.IO){//协程切换到异步线程
            // data is null when the backend refuses the token, which the ?. checks below handle.
            val data = ContrastBackend.getInstance(mContext).obtainUserInfo(token).data

            // Views may only be touched on the main thread, so the result is handed to a Main
            // launch.
            lifecycleScope.launch(Dispatchers.Main){//协程切换到主线程
                if(!TextUtils.isEmpty(data?.avatar)){
                    GlideUtils.loadCircleImage(headImg, data?.avatar)
                }else{
                    headImg.setImageResource(R.drawable.head_def_img)
                }
                if(!TextUtils.isEmpty(data?.name)){
                    usernameEdit.setText(data?.name)
                }
                if(!TextUtils.isEmpty(data?.introduction)){
                    signatureEdit.setText(data?.introduction)
                }
            }
        }
    }

    /**
     * This screen builds no Api object and calls ContrastBackend directly.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.act_edit_mine_layout
    }

    companion object{
        /*  启动方法*/
        fun startActivity(context:Context) {
            // No extras are passed; the screen loads its own data from the stored token.
            val intent = Intent(context, EditMineDataActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 选头像
     */
    private fun selectImg() {
        // The picker is set up for exactly one image from the gallery only. It is cropped with a
        // circular dimmed layer, compressed, and returned as soon as it is chosen.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())//加载图片 // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine()) //图片加载引擎
            .theme(R.style.picture_default_style) //样式选择
            .isWeChatStyle(true) //是否开启微信图片选择风格
            .maxSelectNum(1) //最大选择照片数量
            .minSelectNum(1) //最小选择照片数量
            .imageSpanCount(4) //每行显示个数
            .isReturnEmpty(false) //未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //强制横竖屏 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 横屏   ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 竖屏
            .selectionMode(PictureConfig.SINGLE)//多选  or 单选 ：PictureConfig.MULTIPLE 或 PictureConfig.SINGLE
            .isSingleDirectReturn(true) //如果是单选，否可以直接返回
            .isCamera(false) //是否显示相机按钮
            .isZoomAnim(true) //图片列表点击 缩放效果
            .isEnableCrop(true) //是否裁剪 true or false
            .isCompress(true) //是否压缩 true or false
            .synOrAsy(true) //同步true或异步false 压缩
            .freeStyleCropEnabled(true) //裁剪框是否可拖拽 true or false
            .circleDimmedLayer(true)   //是否圆形裁剪 true or false
            .cutOutQuality(10) //裁剪输出质量
            .minimumCompressSize(100) //小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>) {
                    // With maxSelectNum(1) this runs once; each pass overwrites imgUrl, so the
                    // last item would win.
                    for (media in result) {
                        // cutPath is the cropped output because isEnableCrop is on; this is the
                        // file saveData decodes later.
                        imgUrl = media!!.cutPath
                        Glide.with(mContext)
                            .load(imgUrl)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(headImg)
                    }
                }

                // Cancelling leaves any earlier imgUrl and preview in place.
                override fun onCancel() {}
            })
    }

    /*
        注销账号
     */
    private fun logOut() {
        lifecycleScope.launch(Dispatchers.IO){//协程切换到异步线程
            // The local token and pay status are reset only after deleteAccount has succeeded; a
            // refusal shows the backend's message and keeps the login.
            val response = ContrastBackend.getInstance(mContext).deleteAccount()
            lifecycleScope.launch(Dispatchers.Main){//协程切换到主线程
                // The early return skips every local reset below, so a refused deletion changes
                // nothing on the device.
                if (!response.success) {
                    ToastUtil.showShort(mContext, response.message)
                    return@launch
                }
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.kaishizhuxiao))
                // Clears the stored token and sets pay status to "0", so the next launch starts
                // logged out.
                SPUtil.save(mContext, "apptoken", "apptoken_key",null)
                SPUtil.save(mContext, "pay_status", "pay_status_key","0")
                finish()
                ActivityManager.exit()
                MainActivity.startActivity(mContext)
            }
        }
    }

    /*
        保存数据
     */
    private fun saveData() {
        // The text values are read on the main thread before any coroutine starts, so later edits
        // are not sent.
        var token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        var userName = usernameEdit.text.toString()
        var signature = signatureEdit.text.toString()
        lifecycleScope.launch(Dispatchers.IO){//协程切换到异步线程
            // A millisecond timestamp is computed once, and the save call and the path read back
            // both use it. For example, 1234567890123 gives the file 1234567890123.png.
            val picName = System.currentTimeMillis().toString()
            // 只有选了新头像时才缩放并保存图片
            if (imgUrl != null) {
                val bitmap = BitmapFactory.decodeFile(imgUrl)
                // The bitmap is always scaled to 256x256 whatever its shape, so a 400x300
                // free-style crop is stretched to square.
                val smallBitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true) //参数true为滤波处理，高质量显示

                SaveUtils.savePhotoToSDCard(
                    mContext,
                    smallBitmap,
                    App.outPutPath,
                    picName
                )
            }
            lifecycleScope.launch(Dispatchers.Main){//协程切换到主线程
                // Creates the output directory if it does not exist yet.
                if (!File(App.outPutPath).exists()) File(App.outPutPath).mkdirs()
                val path = App.outPutPath + "/" + picName + ".png"
                // Starts as an empty array, so with no new avatar editUserInfo gets zero bytes
                // rather than a file.
                var byteData: ByteArray? = byteArrayOf()
                if (imgUrl != null) {
                    val imgFile = File(path)
                    byteData = RecorderUtil.readFile(imgFile)
                }
                // The network call goes back to IO. token, userName and signature are the values
                // captured at click time.
                lifecycleScope.launch(Dispatchers.IO){//协程切换到异步线程
                    val mobileResponse = ContrastBackend.getInstance(mContext).editUserInfo(token, userName, byteData!!, signature)
                    lifecycleScope.launch(Dispatchers.Main){//协程切换到主线程
                        // The backend message is shown and the screen closes whether the edit
                        // succeeded or not.
                        ToastUtil.showShort(mContext, mobileResponse.message)
                        finish()
                    }
                }
            }
        }
    }
}
