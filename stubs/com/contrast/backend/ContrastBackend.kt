// Stand-in for the account server (a sign-in service): accounts live in memory for the life of the process,
// avatars are written under the app's files dir, and the SMS code is told in the reply's message.
// Every call blocks; the app makes them off the main thread.
package com.contrast.backend

import android.content.Context
import com.contrast.backend.entity.MobileResponse
import com.contrast.backend.entity.response.AliPayOrderResponseData
import com.contrast.backend.entity.response.LoginResponseData
import com.contrast.backend.entity.response.ObtainUserInfoResponseData
import com.contrast.backend.entity.response.RegisterResponseData
import com.contrast.backend.entity.response.VipStatusResponseData
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

class ContrastBackend private constructor(private val context: Context) {

    private class Account(var password: String) {
        val token: String = UUID.randomUUID().toString()
        var name = ""
        var introduction = ""
        var avatar: String? = null
    }

    fun register(phone: String, password: String): MobileResponse<RegisterResponseData> = synchronized(lock) {
        if (accounts.containsKey(phone)) return MobileResponse(false, "该手机号已注册", null)
        val account = Account(password)
        accounts[phone] = account
        lastPhone = phone
        MobileResponse(true, "注册成功", RegisterResponseData(account.token))
    }

    fun login(phone: String, password: String): MobileResponse<LoginResponseData> = synchronized(lock) {
        val account = accounts[phone] ?: return MobileResponse(false, "该手机号未注册", null)
        if (account.password != password) return MobileResponse(false, "密码错误", null)
        lastPhone = phone
        MobileResponse(true, "登录成功", LoginResponseData(account.token))
    }

    fun sendCode(phone: String): MobileResponse<Unit> = synchronized(lock) {
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes[phone] = code
        MobileResponse(true, "验证码：$code", Unit)
    }

    fun changePassword(phone: String, code: String, password: String): MobileResponse<Unit> = synchronized(lock) {
        val account = accounts[phone] ?: return MobileResponse(false, "该手机号未注册", null)
        if (codes[phone] != code) return MobileResponse(false, "验证码错误", null)
        codes.remove(phone)
        account.password = password
        MobileResponse(true, "修改成功", Unit)
    }

    fun obtainUserInfo(token: String?): MobileResponse<ObtainUserInfoResponseData> = synchronized(lock) {
        val account = byToken(token) ?: return MobileResponse(false, "登录已失效", null)
        MobileResponse(true, "获取成功", ObtainUserInfoResponseData(account.name, account.introduction, account.avatar))
    }

    fun editUserInfo(token: String?, name: String, bytes: ByteArray, introduction: String): MobileResponse<Unit> =
        synchronized(lock) {
            val account = byToken(token) ?: return MobileResponse(false, "登录已失效", null)
            account.name = name
            account.introduction = introduction
            if (bytes.isNotEmpty()) {
                // A new name each time, so an image cache never shows the old picture for it.
                val file = File(File(context.filesDir, "avatars"), "${account.token}_${System.currentTimeMillis()}.png")
                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
                account.avatar?.let { File(it).delete() }
                account.avatar = file.absolutePath
            }
            MobileResponse(true, "修改成功", Unit)
        }

    fun deleteAccount(): MobileResponse<Unit> = synchronized(lock) {
        val phone = lastPhone ?: return MobileResponse(false, "未登录", null)
        val account = accounts.remove(phone) ?: return MobileResponse(false, "账号不存在", null)
        account.avatar?.let { File(it).delete() }
        codes.remove(phone)
        lastPhone = null
        MobileResponse(true, "注销成功", Unit)
    }

    fun obtainVipStatus(): MobileResponse<VipStatusResponseData> =
        MobileResponse(true, "获取成功", VipStatusResponseData(vip))

    fun createOrderByAliPay(productId: Int, deviceId: String): MobileResponse<AliPayOrderResponseData> {
        val tradeNo = "${System.currentTimeMillis()}${orderCount.incrementAndGet()}"
        val sign = "product_id=$productId&device_id=$deviceId&out_trade_no=$tradeNo"
        return MobileResponse(true, "下单成功", AliPayOrderResponseData(sign))
    }

    private fun byToken(token: String?): Account? = accounts.values.firstOrNull { it.token == token }

    companion object {
        private val lock = Any()
        private val accounts = HashMap<String, Account>()
        private val codes = HashMap<String, String>()
        private var lastPhone: String? = null
        private val orderCount = AtomicInteger()

        /** Whether the account has paid; only a test sets it. */
        @Volatile
        var vip = false

        fun getInstance(context: Context) = ContrastBackend(context.applicationContext ?: context)
    }
}
