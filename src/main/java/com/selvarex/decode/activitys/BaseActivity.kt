/*
 * Base for the app's screens. onCreate sets the layout from getLayoutId, keeps the activity as
 * mContext, stores onApiCreate's Api (null is allowed) and only then calls onBaseCreate, so a
 * subclass finds its views, mContext and api ready there.
 */
package com.selvarex.decode.activitys

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.net.Api

abstract class BaseActivity : AppCompatActivity() {

    lateinit var mContext: Context

    var api: Api? = null

    abstract fun getLayoutId(): Int

    abstract fun onApiCreate(): Api?

    abstract fun onBaseCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mContext = this
        // A subclass that needs no course server returns null here, and api stays null for the
        // whole life of the screen.
        api = onApiCreate()
        onBaseCreate(savedInstanceState)
    }

    /**
     * Light status bar with dark icons and text.
     */
    fun setStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }
}
