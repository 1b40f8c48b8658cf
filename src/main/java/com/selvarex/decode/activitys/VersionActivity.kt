/*
 * Shows the installed app's version name under a light status bar, and its back button closes the
 * screen; the companion's startActivity opens it from the Context it is given.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.selvarex.decode.R
import com.selvarex.decode.net.Api

class VersionActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VersionActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_version_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.versionTv).text = getVersionName()
    }

    private fun getVersionName(): String {
        return try {
            // versionName can be null. Both a null name and a failed package lookup show an empty
            // text instead of failing.
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * This screen makes no course requests, so api stays null.
     */
    override fun onApiCreate(): Api? {
        return null
    }
}
