/*
 * Shows the user's profile page and its actions: clearing cache, feedback, about, rating in the
 * app store, editing the profile and logging out. Clicks are wired once in onBaseCreate, while
 * onResume reloads the profile from ContrastBackend each time the screen becomes visible, so edits
 * made in EditMineDataActivity show on return. The token saved in SPUtil links the two: initData
 * reads it and logout clears it.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.MainActivity
import com.selvarex.decode.R
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.ActivityManager
import com.selvarex.decode.utils.CacheUtils
import com.selvarex.decode.utils.baserecycler.GlideUtils
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil

import kotlinx.android.synthetic.main.frg_mine_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.frg_mine_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()
    }

    private fun initView(){
        ImmersionBar.with(this).init()
        setStatusBar()
        // Registers this screen with ActivityManager, whose exit() the logout click calls.
        ActivityManager.addActivity(this)
    }

    private fun initClick(){
        closeClick.setOnClickListener {
            finish()
        }
        clearClick.setOnClickListener {
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.qinglichenggong))
        }
        feedBackClick.setOnClickListener {
            FeedBackActivity.startActivity(mContext)
        }
        aboutUsClick.setOnClickListener {
            VersionActivity.startActivity(mContext)
        }
        encourageClick.setOnClickListener {
            startPackageName(mContext, "com.selvarex.decode", "")
        }
        editClick.setOnClickListener {
            EditMineDataActivity.startActivity(mContext)
        }
        // Preferences are cleared and pay_status is reset to "0" before ActivityManager.exit(), so
        // the stored state is already logged-out and non-paying when MainActivity starts.
        logoutClick.setOnClickListener {
            SPUtil.save(mContext,"apptoken","apptoken_key",null)
            SPUtil.save(mContext,"pay_status","pay_status_key","0")
            SPUtil.save(mContext,"history","history_key",null)
            ActivityManager.exit()
            MainActivity.startActivity(mContext)
        }
    }

    private fun initData(){
        var token = SPUtil.getString(mContext,"apptoken","apptoken_key")
        LogUtils.e("token=====${token}")
        lifecycleScope.launch(Dispatchers.IO){
            val userInfo = ContrastBackend
                .getInstance(mContext)
                .obtainUserInfo(token)
            LogUtils.e("userInfo====${userInfo.data}")
            // Views may only be touched on the main thread, so the result fetched on
            // Dispatchers.IO is applied in a Main coroutine.
            lifecycleScope.launch(Dispatchers.Main){
                // A view is only overwritten when its response value is non-empty, so a missing
                // avatar, name or introduction keeps what is already shown.
                if (!TextUtils.isEmpty(userInfo.data?.avatar)){
                    GlideUtils.loadCircleImage(mineHeadImg,userInfo.data?.avatar)
                }
                if (!TextUtils.isEmpty(userInfo.data?.name)){
                    mineNameTv.text = userInfo.data?.name
                }
                if (!TextUtils.isEmpty(userInfo.data?.introduction)){
                    mineInfoTv.text = userInfo.data?.introduction
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * Returns null because this screen makes its backend calls through ContrastBackend, not an Api
     * instance.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    companion object{
        fun startActivity(context: Context){
            context.startActivity(Intent(context,MineActivity::class.java))
        }
    }

    /**
     * Opens the store listing for appPkg through a market: URI, and a non-empty marketPkg pins the
     * intent to that store app. An empty appPkg returns at once, and a failed start, such as no
     * app handling the URI, is caught and printed.
     */
    private fun startPackageName(context: Context, appPkg: String, marketPkg: String) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
