/*
 * Runs an Alipay purchase and then refreshes the locally stored VIP flag. A click on toPayClick
 * asks ContrastBackend for a signed order on Dispatchers.IO and hands its sign to the Alipay
 * PayTask on a separate thread. That thread posts the result to mHandler on the main thread. The
 * handler shows success or failure and then calls getVipData, which writes the server's answer
 * into the pay_status preference.
 */
package com.selvarex.decode.activitys

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.alipay.sdk.app.PayTask
import com.contrast.backend.ContrastBackend
import com.contrast.backend.entity.MobileResponse
import com.contrast.backend.entity.response.AliPayOrderResponseData
import com.gyf.immersionbar.ImmersionBar
import com.selvarex.decode.R
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.MathUtils
import com.selvarex.decode.utils.payutils.PayResult
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.act_pay_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PayActivity : BaseActivity() {
    private var wxApi: IWXAPI?=null
    private var type=1
    override fun getLayoutId(): Int {
        return R.layout.act_pay_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView(){
        ImmersionBar.with(this).init()
        setStatusBar()
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID",true)
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
        backClick.setOnClickListener {
            finish()
        }
        topayClick.setOnClickListener {
            PayProtocolActivity.startActivity(mContext)
        }
        toPayClick.setOnClickListener {
            toAliPay()
        }
    }

    /**
     * Counts returns to this screen, and onResume only advances it once it is already at least 1.
     */
    private var clickNumber=0
    override fun onResume() {
        super.onResume()
        // Example: with clickNumber at 1, the next resume raises it to 2 and saves pay_status "1".
        // At 0 nothing changes.
        if (clickNumber>=1){
            clickNumber+=1
            if (clickNumber>=2){
                SPUtil.save(mContext,"pay_status","pay_status_key","1")
            }
        }
    }

    /**
     * The Alipay resultStatus that the handler treats as a successful payment. Any other status
     * counts as a failure.
     */
    private val REQUEST_STATUS="9000"
    private fun toAliPay(){
        var blueId= MathUtils.getBlueId(mContext)
         lifecycleScope.launch(Dispatchers.IO) {
            val orderForAlipayMobileResponse: MobileResponse<AliPayOrderResponseData> =
                ContrastBackend.getInstance(mContext)
                    .createOrderByAliPay(26,blueId)
            // The order's data is only read when success is true. Otherwise no payment is started
            // and no message is sent.
            if (orderForAlipayMobileResponse.success){
                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread
                // and reports back through mHandler instead of touching views.
                Thread(object:Runnable{
                    override fun run() {
                        val alipay = PayTask(this@PayActivity)
                        // 调用支付接口，获取支付结果
                        val result = alipay.payV2(orderForAlipayMobileResponse.data!!.sign, true)
                        val msg = Message()
                        msg.what = 1
                        msg.obj = result
                        mHandler.sendMessage(msg)
                    }
                }).start()
            }
        }
    }

    override fun onApiCreate(): Api? {
        return null
    }

    /**
     * Created at field initialisation on the main thread, so the no-argument Handler is bound to
     * the main looper and handleMessage runs there.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val result = msg.obj as Map<String?, String?>
                    val payResult = PayResult(result)
                    // Both outcomes re-query the server, so the stored VIP flag follows the
                    // server's answer rather than the client-side status.
                    if (TextUtils.equals(payResult.resultStatus, REQUEST_STATUS)) {
                        ToastUtil.showShort(mContext, mContext.resources.getString(R.string.paychenggong))
                        getVipData()
                    } else {
                        ToastUtil.showShort(mContext, mContext.resources.getString(R.string.payshibai))
                        getVipData()
                    }
                }
            }
        }
    }

    // Records the account's VIP status as LoginActivity does after a login.
    private fun getVipData(){
        lifecycleScope.launch(Dispatchers.IO) {
            val vipResponse = ContrastBackend.getInstance(mContext).obtainVipStatus()
            // Overwrites any pay_status saved by onResume with the server's answer.
            if (vipResponse.data!!.isVip) {
                SPUtil.save(mContext, "pay_status", "pay_status_key", "1")
            } else {
                SPUtil.save(mContext, "pay_status", "pay_status_key", "0")
            }
        }
    }

    companion object{
        // FLAG_ACTIVITY_NEW_TASK, as LoginActivity's: JudgeUtils.judge may pass a non-Activity context.
        fun startActivity(context: Context){
            context.startActivity(Intent(context,PayActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
