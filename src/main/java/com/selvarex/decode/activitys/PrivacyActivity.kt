/*
 * Shows one of two text views, tv1 or tv2, under a matching title string, chosen by the integer
 * "id" extra that startActivity puts on the Intent; the screen supplies no Api.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.R
import com.selvarex.decode.net.Api

class PrivacyActivity : BaseActivity() {
    companion object {
        /**
         * Callers pass 0 to get the tv1 page with the zhengce title; any other value gets the tv2
         * page with the xieyi title.
         */
        fun startActivity(context: Context,id: Int) {
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.act_privacy_layout
    }


    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            // The back icon only finishes this activity, returning to whatever launched it.
            finish()
        }
        // A missing extra defaults to -1, which falls into the else branch, so the tv2 page is
        // also the fallback.
        val id = intent.getIntExtra("id",-1)
        if(id == 0){
            findViewById<TextView>(R.id.titleTv).setText(mContext.resources.getString(R.string.zhengce))
            findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv2).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.titleTv).setText(mContext.resources.getString(R.string.xieyi))
            findViewById<TextView>(R.id.tv1).visibility = View.GONE
            findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
        }

    }

    override fun onApiCreate(): Api? {
        return null
    }
}
