/*
 * Shows a two-tab screen for logging in or registering with a phone number and password. initView
 * builds the tabs and swaps the login and register panels, clearing every input on each switch,
 * while initClick wires the buttons to toLogin, toRegister and other screens. Both submit paths
 * check their input and the agreement checkbox on the main thread, then call ContrastBackend on
 * the IO dispatcher, save the returned token with SPUtil and close the activity. A successful
 * login also fetches the account's VIP status and stores it.
 */
package com.selvarex.decode.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.contrast.backend.ContrastBackend
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.R
import com.selvarex.decode.activitys.BaseActivity
import com.selvarex.decode.activitys.PrivacyActivity
import com.selvarex.decode.net.Api
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil

import kotlinx.android.synthetic.main.act_login_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_login_layout
    /**
     * Returns no Api, so the requests in this screen go through ContrastBackend.
     */
    override fun onApiCreate(): Api? = null

    /**
     * Only the tab listener writes these, setting both to empty strings to clear the four edit
     * fields; toLogin and toRegister read the edit fields into local variables of the same names
     * instead.
     */
    private var phone: String? = null
    private var password: String? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .init()

        setStatusBar()
        initView()
        initClick()

    }

    private fun initClick() {
        backClick.setOnClickListener { finish() }
        loginClick.setOnClickListener {
            toLogin()
        }
        forgetClick.setOnClickListener { ForgetActivity.startActivity(mContext) }
        registerClick.setOnClickListener {
            toRegister()
        }
        // PrivacyActivity is opened with 0 for the policy and 1 for the agreement.
        policyClick.setOnClickListener { PrivacyActivity.startActivity(mContext, 0) }
        agreementClick.setOnClickListener { PrivacyActivity.startActivity(mContext, 1) }
    }

    private fun initView() {
        tabLayout.addTab(tabLayout.newTab().setText(mContext.resources.getString(R.string.denglu)))
        tabLayout.addTab(tabLayout.newTab().setText(mContext.resources.getString(R.string.zhuce)))

        // Only onTabSelected has a body, so the fields are cleared and the panel is swapped only
        // when the selected tab changes.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                phone = ""
                password = ""
                loginPhoneEdit.setText(phone)
                loginPasswordEdit.setText(password)
                registerPhoneEdit.setText(phone)
                registerPasswordEdit.setText(password)
                // Position 0 is the login tab because it was added first; any other position shows
                // the register panel.
                if (tab.position == 0) {
                    loginLl.visibility = View.VISIBLE
                    registerLl.visibility = View.GONE
                } else {
                    registerLl.visibility = View.VISIBLE
                    loginLl.visibility = View.GONE
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun toLogin() {
        val phone = loginPhoneEdit.text.toString()
        val password = loginPasswordEdit.text.toString()
        // The checks run in a fixed order (phone, then password, then the agreement checkbox), and
        // the first one that fails shows a single toast and returns before any request is made.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji) )
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))

            return
        }
        if (!check.isChecked) {
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.yueduxieyi))
            return
        }
        // The request runs on the IO dispatcher inside lifecycleScope, which cancels it when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val response = ContrastBackend.getInstance(mContext).login(phone, password)
            // A response counts as a failure if success is false or data is null, so success with
            // null data still shows the server message.
            if (response.data == null || !response.success) {
                // The toast is posted through the Main dispatcher because this block runs on an IO
                // thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, response.message)
                }
            } else {
                SPUtil.save(mContext, "apptoken", "apptoken_key", response.data?.token.toString())
                // Store the VIP status of the newly logged-in account
                lifecycleScope.launch(Dispatchers.IO) {
                    val vipResponse = ContrastBackend.getInstance(mContext).obtainVipStatus()
                    if (vipResponse.data!!.isVip) {
                        SPUtil.save(mContext, "pay_status", "pay_status_key", "1")
                    } else {
                        SPUtil.save(mContext, "pay_status", "pay_status_key", "0")
                    }
                }
                finish()
            }
        }
    }

    /**
     * Uses the same checks as toLogin but reads the register fields; on success it saves the token
     * and finishes, with no VIP lookup.
     */
    private fun toRegister() {
        val phone = registerPhoneEdit.text.toString()
        val password = registerPasswordEdit.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
            return
        }
        if (!check.isChecked) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.yueduxieyi))
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val response = ContrastBackend.getInstance(mContext).register(phone, password)
            if (response.data == null || !response.success) {
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, response.message)
                }
            } else {
                SPUtil.save(mContext, "apptoken", "apptoken_key", response.data?.token.toString())
                finish()
            }
        }
    }
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
