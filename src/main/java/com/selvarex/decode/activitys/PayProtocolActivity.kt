/*
 * Shows the payment agreement page opened from PayActivity's topayClick and closes it on back. It
 * makes no backend calls, so onApiCreate returns null.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.R
import com.selvarex.decode.net.Api

import kotlinx.android.synthetic.main.act_pay_protocol_layout.*

class PayProtocolActivity:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.act_pay_protocol_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        initClick()
    }

    private fun initClick(){
        backClick.setOnClickListener {
            finish()
        }
    }

    override fun onApiCreate(): Api? {
        return null
    }

    companion object{
        /**
         * Adds no FLAG_ACTIVITY_NEW_TASK, unlike PayActivity's starter, so callers pass an
         * Activity context such as PayActivity.
         */
        fun startActivity(context: Context){
            context.startActivity(Intent(context,PayProtocolActivity::class.java))
        }
    }
}
