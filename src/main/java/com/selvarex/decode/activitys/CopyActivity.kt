/*
 * Shows one history entry received as JSON and lets the user copy its text to the clipboard.
 * Callers start it through the companion helper, which puts the JSON under the "DATA" extra.
 * onBaseCreate runs initView first, which parses the extra into a HistoryBean, rebuilds the saved
 * history list in memory with that entry added, and shows the entry's data in dataTv. It then runs
 * initClick. The copy handler reads dataTv when clicked, so it copies exactly what initView
 * displayed.
 */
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
         * data must be a JSON object that Gson can read as a HistoryBean, because initView parses
         * it with no fallback.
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
            val data = dataTv.text.toString()
            // Whitespace-only text counts as blank, so the toast is shown and the clipboard keeps
            // its previous contents.
            if (data.isNullOrBlank()){
                ToastUtil.showShort(mContext,"没有可复制的文字")
                return@setOnClickListener
            }
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the text is copied; the label is just clip metadata.
            val clip = ClipData.newPlainText("Label", data)
            clipboard.setPrimaryClip(clip)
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
        val data = intent.getStringExtra("DATA")
        val historyStr = SPUtil.getString(mContext,"history","history_key")
        val bean:HistoryBean = Gson().fromJson(data, HistoryBean::class.java)
        // Builds the history list with this entry appended; it is not stored here
        json = if (historyStr.isNullOrBlank()){
            val historyList = arrayListOf<HistoryBean>()
            historyList.add(bean)
            Gson().toJson(historyList)
        }else{
            // The TypeToken keeps the HistoryBean element type, so Gson builds HistoryBean items.
            // With two entries stored, the list ends with three, and the new entry is last.
            val historyList:ArrayList<HistoryBean> = Gson().fromJson(historyStr,object :TypeToken<ArrayList<HistoryBean>>(){}.type)
            historyList.add(bean)
            Gson().toJson(historyList)
        }
        dataTv.text = bean.data
    }

    override fun getLayoutId(): Int {
        return R.layout.act_data_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }


}
