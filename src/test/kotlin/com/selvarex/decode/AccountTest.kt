/*
 * Robolectric tests of login, registration, password reset and the trial and pay gate.
 * AccountScreens supplies the helpers: start sets up an activity and runs the pending main-looper
 * tasks, waitFor keeps idling until a condition holds, and clickToToast clears the last toast
 * before clicking, so only a new toast can match. The tests check the toasts and the prefs the
 * screens write (apptoken, pay_status, tryout), and they call ContrastBackend directly to see
 * whether a request reached it.
 */
package com.selvarex.decode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.contrast.backend.ContrastBackend
import com.selvarex.decode.activitys.PayActivity
import com.selvarex.decode.activitys.PrivacyActivity
import com.selvarex.decode.activitys.login.ForgetActivity
import com.selvarex.decode.activitys.login.LoginActivity
import com.selvarex.decode.utils.JudgeUtils
import com.selvarex.lib_base.utils.SPUtil
import kotlinx.android.synthetic.main.act_forget_layout.*
import kotlinx.android.synthetic.main.act_login_layout.*
import kotlinx.android.synthetic.main.act_privacy_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the account and profile tests share: the app, its prefs and toasts, and bounded waits. */
abstract class AccountScreens {
    val app: Context get() = RuntimeEnvironment.getApplication()
    fun str(id: Int): String = app.getString(id)
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    fun token(): String? = SPUtil.getString(app, "apptoken", "apptoken_key")

    /** Idles the main looper until [done] holds, up to about 5 s. */
    fun waitFor(done: () -> Boolean) {
        // 500 rounds of idle plus a 10 ms sleep give the bound of about 5 s. The sleep lets work
        // on background threads finish before the next idle.
        for (i in 0 until 500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met within 5 s")
    }

    /** Clicks [view] and waits for a toast saying [text]. */
    fun clickToToast(view: View, text: String) {
        ShadowToast.reset()
        view.performClick()
        waitFor { toast() == text }
    }

    /**
     * setup() runs create, start, postCreate, resume and visible. A null intent gives a plain
     * start.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Takes and removes the oldest start recorded by the application, so each call sees the next
     * one.
     */
    fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class AccountTest : AccountScreens() {

    @Test
    fun loginChecksInputSwitchesTabsAndOpensPrivacy() {
        val a = start(LoginActivity::class.java)
        a.tabLayout.getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, a.registerLl.visibility)
        assertEquals(View.GONE, a.loginLl.visibility)
        // Register checks the phone, then the password, then the agreement box, and each click
        // shows the prompt for the first one missing.
        clickToToast(a.registerClick, str(R.string.shurushouji))
        a.registerPhoneEdit.setText("13800000001")
        clickToToast(a.registerClick, str(R.string.shurumima))
        a.registerPasswordEdit.setText("pw")
        clickToToast(a.registerClick, str(R.string.yueduxieyi))
        // Typing into the login fields before switching shows that a tab switch clears them as
        // well as the register fields.
        a.loginPhoneEdit.setText("x")
        a.loginPasswordEdit.setText("y")
        a.tabLayout.getTabAt(0)!!.select()
        assertEquals(View.VISIBLE, a.loginLl.visibility)
        assertEquals(View.GONE, a.registerLl.visibility)
        assertEquals("", listOf(a.loginPhoneEdit, a.loginPasswordEdit, a.registerPhoneEdit, a.registerPasswordEdit).joinToString("") { it.text })
        // Nothing was sent: the phone is still unknown to the backend.
        assertEquals("该手机号未注册", ContrastBackend.getInstance(app).login("13800000001", "pw").message)
        // No token is saved and the screen stays open, so none of the refused clicks logged anyone
        // in.
        assertNull(token())
        assertFalse(a.isFinishing)

        for ((click, title, shown) in listOf(
            Triple(a.policyClick, R.string.zhengce, R.id.tv1), Triple(a.agreementClick, R.string.xieyi, R.id.tv2))) {
            click.performClick()
            // Opens PrivacyActivity with the intent the login screen sent, then checks its title
            // and which text block is visible for that link.
            val p = start(PrivacyActivity::class.java, shadowOf(a).nextStartedActivity)
            assertEquals(str(title), p.titleTv.text.toString())
            assertEquals(View.VISIBLE, p.findViewById<View>(shown).visibility)
            p.click(R.id.backClick)
            assertTrue(p.isFinishing)
        }
    }

    @Test
    fun registerThenLoginSavesTokenAndPayStatus() {
        val a = start(LoginActivity::class.java)
        a.tabLayout.getTabAt(1)!!.select()
        a.registerPhoneEdit.setText("13800000002")
        a.registerPasswordEdit.setText("pw")
        a.check.isChecked = true
        a.registerClick.performClick()
        // With the box ticked, registration goes through: the screen closes and a token is stored.
        waitFor { a.isFinishing }
        assertFalse(token().isNullOrBlank())

        val b = start(LoginActivity::class.java)
        b.tabLayout.getTabAt(1)!!.select()
        b.registerPhoneEdit.setText("13800000002")
        b.registerPasswordEdit.setText("pw")
        b.check.isChecked = true
        clickToToast(b.registerClick, "该手机号已注册")
        b.tabLayout.getTabAt(0)!!.select()
        // The token from registration is removed, so only the login below can set it again.
        SPUtil.save(app, "apptoken", "apptoken_key", null)
        b.loginPhoneEdit.setText("13800000002")
        b.loginPasswordEdit.setText("bad")
        clickToToast(b.loginClick, "密码错误")
        // A wrong password keeps the screen open and saves no token.
        assertFalse(b.isFinishing)
        assertNull(token())
        b.loginPasswordEdit.setText("pw")
        b.loginClick.performClick()
        // Login has to both close the screen and store pay_status; a fresh account's status is
        // "0".
        waitFor { b.isFinishing && SPUtil.getString(app, "pay_status", "pay_status_key") != null }
        assertFalse(token().isNullOrBlank())
        assertEquals("0", SPUtil.getString(app, "pay_status", "pay_status_key"))
    }

    @Test
    fun forgetSendsCodeCountsDownAndResetsPassword() {
        val backend = ContrastBackend.getInstance(app)
        // The account is created straight on the backend, so the reset starts from a known old
        // password.
        backend.register("13800000003", "old")
        val a = start(ForgetActivity::class.java)
        // Submit checks the phone, the password and the code in that order, prompting for the
        // first one missing.
        clickToToast(a.pushClick, str(R.string.shurushouji))
        a.phoneEdit.setText("13800000003")
        clickToToast(a.pushClick, str(R.string.shurumima))
        a.passwordEdit.setText("new")
        clickToToast(a.pushClick, str(R.string.shuruyanzheng))

        ShadowToast.reset()
        a.getCodeClick.performClick()
        // Asking for a code shows a toast starting with 验证码 and starts the countdown on the
        // button, which already reads 119.
        waitFor { toast()?.startsWith("验证码") == true }
        assertEquals("119", a.getCodeClick.text.toString())
        // 120 ticks of 1 s; each tick's frame adds a few ms under Robolectric, so allow a little more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125))
        assertEquals(str(R.string.huoqu), a.getCodeClick.text.toString())
        // The code is the last 6 characters of that toast.
        val code = toast()!!.takeLast(6)

        // Always differs from the real code: 000000, or 000001 when the real code is 000000.
        a.codeEdit.setText(if (code == "000000") "000001" else "000000")
        a.pushClick.performClick()
        waitFor { a.isFinishing }
        // A wrong code still closes the screen, but the password stays old, so logging in with the
        // new one fails.
        assertFalse(backend.login("13800000003", "new").success)

        val b = start(ForgetActivity::class.java)
        b.phoneEdit.setText("13800000003")
        b.passwordEdit.setText("new")
        b.codeEdit.setText(code)
        b.pushClick.performClick()
        waitFor { b.isFinishing }
        assertTrue(backend.login("13800000003", "new").success)
    }

    @Test
    fun judgeGatesTrialAndPay() {
        // With no prefs set, judge passes and writes no tryout entry.
        assertTrue(JudgeUtils.judge(app))
        assertNull(SPUtil.getString(app, "tryout", ""))
        app.getSharedPreferences("command", Context.MODE_PRIVATE).edit().putBoolean("command_key", true).apply()
        // Once command_key is true, a pass is recorded as tryout "1".
        assertTrue(JudgeUtils.judge(app))
        assertEquals("1", SPUtil.getString(app, "tryout", ""))
        // A pay_status of "0" blocks: without a token judge opens LoginActivity, with one it opens
        // PayActivity, and only "1" lets it pass again.
        SPUtil.save(app, "pay_status", "pay_status_key", "0")
        assertFalse(JudgeUtils.judge(app))
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        SPUtil.save(app, "apptoken", "apptoken_key", "t")
        assertFalse(JudgeUtils.judge(app))
        assertEquals(PayActivity::class.java.name, nextStarted().component!!.className)
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        assertTrue(JudgeUtils.judge(app))
    }
}
