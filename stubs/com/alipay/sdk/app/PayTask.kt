// Stand-in for the Alipay SDK's PayTask (billing): nobody pays here, so an order answers "cancelled" (6001)
// unless a test sets `paid`; an empty order is refused (4000). No cashier screen is shown over the activity.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> = when {
        orderInfo.isBlank() -> mapOf("resultStatus" to "4000", "result" to "", "memo" to "订单参数错误")
        paid -> mapOf("resultStatus" to "9000", "result" to orderInfo, "memo" to "支付成功")
        else -> mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户取消")
    }

    companion object {
        /** Whether an order gets paid; only a test sets it. */
        @Volatile
        var paid = false
    }
}
