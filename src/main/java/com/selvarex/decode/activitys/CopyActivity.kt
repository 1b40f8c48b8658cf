package com.selvarex.decode.activitys

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.R
import com.selvarex.decode.beans.HistoryBean
import com.selvarex.decode.net.Api
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import kotlinx.android.synthetic.main.act_data_layout.*

class CopyActivity:BaseActivity(){
    companion object{
        /**
         * data must be a HistoryBean serialized as JSON; initView parses it back from the DATA
         * extra.
         */
        fun startActivity(context: Context,data:String){
            val intent = Intent(context,CopyActivity::class.java)
            intent.putExtra("DATA",data)
            context.startActivity(intent)
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initClick()

    }

    private fun initClick() {
        copyClick.setOnClickListener {
            val mData = dataTv.text.toString()
            // Whitespace-only text counts as nothing to copy, and the clipboard is left unchanged.
            if (mData.isNullOrBlank()){
                ToastUtil.showShort(mContext,"没有可复制的文字")
                return@setOnClickListener
            }
            val c = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only mData is copied; the label is just clip metadata.
            val cd = ClipData.newPlainText("Label", mData)
            c.setPrimaryClip(cd)
            ToastUtil.showShort(mContext,"已复制到剪切板")
        }
        backClick.setOnClickListener {
            finish()
        }
    }
    private var json = ""
    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        val mData = intent.getStringExtra("DATA")
        val mString = SPUtil.getString(mContext,"history","history_key")
        var mJson =""
        // A missing DATA extra makes fromJson return null, and the non-null HistoryBean
        // declaration then throws here.
        val mBean:HistoryBean = Gson().fromJson(mData, HistoryBean::class.java)
        // Builds the history list with this entry appended; it is not stored here
        mJson = if (mString.isNullOrBlank()){
            val mList = arrayListOf<HistoryBean>()
            mList.add(mBean)
            Gson().toJson(mList)
        }else{
            // The TypeToken keeps the element type, so stored entries come back as HistoryBean
            // rather than generic maps.
            val mList:ArrayList<HistoryBean> = Gson().fromJson(mString,object :TypeToken<ArrayList<HistoryBean>>(){}.type)
            mList.add(mBean)
            Gson().toJson(mList)
        }
        json = mJson
        dataTv.text = mBean.data
    }

    override fun getLayoutId(): Int {
        return R.layout.act_data_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }


}
