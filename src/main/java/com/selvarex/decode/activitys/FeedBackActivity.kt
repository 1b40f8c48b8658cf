/*
 * Collects a phone number and feedback text, and checks that both are filled in before closing.
 * The submit handler checks the phone first and then the content. On the first empty field it
 * shows that field's prompt from string resources and stays open. When both fields have text it
 * shows the submitted message from resources and finishes.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.R
import com.selvarex.decode.net.Api
import com.selvarex.lib_base.utils.ToastUtil
import kotlinx.android.synthetic.main.act_feedback_layout.*

class FeedBackActivity: BaseActivity() {

    companion object{
        fun startActivity(context: Context) {
            context.startActivity(Intent(context,FeedBackActivity::class.java))

        }
    }
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        submitBtn.setOnClickListener {
            val mPhone = phoneEt.text.toString()
            val mContent = contentEt.text.toString()
            // TextUtils.isEmpty treats only a null or zero-length string as empty, so a field
            // holding only spaces passes this check.
            if(TextUtils.isEmpty(mPhone)){
                ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shurushouji))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mContent)){
                ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shuruyijian))
                return@setOnClickListener
            }
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.tijiao))
            finish()
        }
        // Back closes the screen without checking the fields or showing a toast.
        backClick.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_feedback_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }

}
