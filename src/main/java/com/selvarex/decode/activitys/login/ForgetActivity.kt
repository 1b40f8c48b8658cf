/*
 * A password-reset screen where the user asks for a verification code by phone number, then sends
 * the phone, code and new password to the backend. getCode checks the phone field, calls
 * ContrastBackend.sendCode on the IO dispatcher, then posts message 1 to the handler. That message
 * starts a countdown that locks the resend button. pushData checks all three fields, calls
 * changePassword on IO, then shows the result and closes the screen on the main dispatcher.
 * onDestroy clears pending countdown messages.
 */
package com.selvarex.decode.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.R
import com.selvarex.decode.activitys.BaseActivity
import com.selvarex.decode.net.Api
import com.selvarex.lib_base.utils.ToastUtil
import com.luck.picture.lib.tools.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgetActivity: BaseActivity() {

    /**
     * Seconds left before another code can be requested; the handler reset it to 120 when it runs
     * out.
     */
    private var second = 120

    // Counts the resend button down once a second, then restores its label
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                findViewById<Button>(R.id.getCodeClick).isClickable = false
                // Each tick counts down and reposts itself 1000 ms later. From 120 the button
                // reads 119 down to 0, and the following tick restores the label and clickability.
                if (second > 0) {
                    second--
                    findViewById<Button>(R.id.getCodeClick).text = second.toString()
                    val message = this.obtainMessage(1)
                    this.sendMessageDelayed(message, 1000)
                }else{
                    second = 120
                    findViewById<Button>(R.id.getCodeClick).text = mContext.resources.getString(R.string.huoqu)
                    findViewById<Button>(R.id.getCodeClick).isClickable = true
                }
            }
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<Button>(R.id.getCodeClick).setOnClickListener { getCode() }
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
        findViewById<Button>(R.id.pushClick).setOnClickListener { pushData() }
    }

    private fun getCode() {
        val phoneStr = findViewById<EditText>(R.id.phoneEdit).text.toString()
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val sendCode = ContrastBackend.getInstance(mContext).sendCode(phoneStr)
            // Message 1 starts the countdown; the handler delivers it on the looper it was created
            // on rather than this IO thread.
            handler.sendEmptyMessage(1)
            ToastUtil.showShort(mContext, sendCode.message)
        }
    }

    private fun pushData() {
        val phoneStr = findViewById<EditText>(R.id.phoneEdit).text.toString()
        val passwordStr = findViewById<EditText>(R.id.passwordEdit).text.toString()
        val codeStr = findViewById<EditText>(R.id.codeEdit).text.toString()
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            return
        }
        if (TextUtils.isEmpty(passwordStr)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
            return
        }
        if (TextUtils.isEmpty(codeStr)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shuruyanzheng))
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val changePassword = ContrastBackend.getInstance(mContext).changePassword(phoneStr, codeStr, passwordStr)
            // The toast and finish() run on the main dispatcher because the request above ran on
            // IO.
            lifecycleScope.launch(Dispatchers.Main) {
                ToastUtils.s(mContext, changePassword.message)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending what=1 messages stops the self-reposting countdown once the activity is
        // gone.
        handler.removeMessages(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_forget_layout
    }

    companion object {
        /**
         * Convenience launcher; it passes no extras, so the form always opens empty.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ForgetActivity::class.java))
        }
    }

    /**
     * Returns no Api because this screen talks to ContrastBackend directly.
     */
    override fun onApiCreate(): Api? = null

}
