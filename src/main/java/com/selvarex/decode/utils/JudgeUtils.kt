/*
 * Decides from stored preferences whether the user may continue, and otherwise sends them to login
 * or payment. judge reloads the four shared status fields from storage on every call, so they hold
 * the values read by the most recent call.
 */
package com.selvarex.decode.utils

import android.content.Context
import com.selvarex.decode.activitys.PayActivity
import com.selvarex.decode.activitys.login.LoginActivity
import com.selvarex.lib_base.utils.SPUtil

object JudgeUtils {

    var commandStatus :Boolean = false

    var tokenStatus : String? = null

    var payStatus : String?  = null

    var tryoutStatus : String ? = null

    /**
     * Returns false only when the command flag is on, the trial flag is "1" and the pay status is
     * "0". In that case it opens login if the stored token is null or blank, and payment
     * otherwise.
     */
    fun judge(context: Context):Boolean{
        commandStatus = SPUtil.getBoolean(context, "command", "command_key", false)
        tokenStatus = SPUtil.getString(context, "apptoken", "apptoken_key")
        payStatus = SPUtil.getString(context, "pay_status", "pay_status_key")
        tryoutStatus = SPUtil.getString(context, "tryout","")
        if (commandStatus){
            if ("1".equals(tryoutStatus)){
                if ("0".equals(payStatus)){
                    if (tokenStatus == null || tokenStatus!!.isBlank()){
                        LoginActivity.startActivity(context)
                    }
                    else{
                        PayActivity.startActivity(context)
                    }
                    return false
                }
            }else {
                // With the command flag on and the trial flag not yet "1", the trial flag is
                // stored as "1" and this call still lets the user through.
                SPUtil.save(context, "tryout","","1")
            }
        }
        return true
    }

}
