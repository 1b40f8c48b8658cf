/*
 * Shows a settings layout whose back icon closes the screen and whose log-out text clears the
 * stored "apptoken" value, resets "pay_status" to "0", calls ActivityManager.exit and then
 * launches MainActivity.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.MainActivity
import com.selvarex.decode.R
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.ActivityManager
import com.selvarex.lib_base.utils.SPUtil

class SettingActivity : BaseActivity() {
    companion object {
        /**
         * Puts no extras on the Intent, unlike PrivacyActivity, so this screen always opens the
         * same way.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.act_setting_layout
    }


    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.outClick).setOnClickListener {
            // Log out: clear the token, reset the pay status and restart from the main screen
            SPUtil.save(mContext,"apptoken", "apptoken_key",null)
            SPUtil.save(mContext,"pay_status", "pay_status_key","0")
            ActivityManager.exit()
            MainActivity.startActivity(mContext)
        }

    }

    override fun onApiCreate(): Api? {
        return null
    }
}
