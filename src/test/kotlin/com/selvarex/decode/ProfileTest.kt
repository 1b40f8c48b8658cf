/*
 * Drives the profile screens end to end against the ContrastBackend instance. The test logs in by
 * registering a phone and storing its token where a login would. Screens are started and waited on
 * through helpers inherited from AccountScreens, because profile data arrives asynchronously. A
 * logout is judged by three things together: no stored token, pay_status reset to "0", and
 * MainActivity started next. Static switches on PayTask and ContrastBackend decide the pay
 * outcome, and they are reset in a finally block so later tests see them off.
 */
package com.selvarex.decode

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import com.alipay.sdk.app.PayTask
import com.contrast.backend.ContrastBackend
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.selvarex.decode.activitys.EditMineDataActivity
import com.selvarex.decode.activitys.FeedBackActivity
import com.selvarex.decode.activitys.MineActivity
import com.selvarex.decode.activitys.PayActivity
import com.selvarex.decode.activitys.PayProtocolActivity
import com.selvarex.decode.activitys.SettingActivity
import com.selvarex.decode.activitys.VersionActivity
import com.selvarex.lib_base.utils.SPUtil
import kotlinx.android.synthetic.main.act_edit_mine_layout.*
import kotlinx.android.synthetic.main.act_feedback_layout.*
import kotlinx.android.synthetic.main.act_version_layout.*
import kotlinx.android.synthetic.main.frg_mine_layout.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AccountScreens() {

    /**
     * A getter, so each use fetches the instance afresh.
     */
    private val backend get() = ContrastBackend.getInstance(app)

    /** Registers [phone] at the backend and stores its token as a login does. */
    private fun loggedIn(phone: String): String {
        val t = backend.register(phone, "pw").data!!.token
        SPUtil.save(app, "apptoken", "apptoken_key", t)
        return t
    }

    /**
     * Writes a real w × h PNG under one fixed name in cacheDir, so each call replaces the previous
     * file.
     */
    private fun png(w: Int, h: Int) = File(app.cacheDir, "pick.png").apply {
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The view shows a picture Glide decoded, not the head_def_img resource. */
    private fun glided(v: ImageView) = v.drawable?.let { shadowOf(it).createdFromResId } == -1

    private fun assertLoggedOut() {
        assertNull(token())
        assertEquals("0", SPUtil.getString(app, "pay_status", "pay_status_key"))
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun mineShowsBackendInfoAndOpensItsScreens() {
        val t = loggedIn("13900000001")
        backend.editUserInfo(t, "Ann", png(40, 40).readBytes(), "hello")
        val m = start(MineActivity::class.java)
        // The profile loads asynchronously, so the test waits for the name before reading the
        // other fields.
        waitFor { m.mineNameTv.text.toString() == "Ann" }
        assertEquals("hello", m.mineInfoTv.text.toString())
        // The backend keeps the avatar as a path to a file that exists.
        assertTrue(File(backend.obtainUserInfo(t).data!!.avatar!!).exists())
        waitFor { glided(m.mineHeadImg) }

        // A file for the clear tap to delete. After the tap, cacheDir is empty, and that includes
        // the pick.png written above.
        File(app.cacheDir, "junk").writeText("x")
        clickToToast(m.clearClick, str(R.string.qinglichenggong))
        assertEquals(0, app.cacheDir.listFiles()!!.size)

        m.feedBackClick.performClick()
        val f = start(FeedBackActivity::class.java, shadowOf(m).nextStartedActivity)
        // The checks run in order: phone first, then content. Only with both filled does submit
        // show its toast and finish.
        clickToToast(f.submitBtn, str(R.string.shurushouji))
        f.phoneEt.setText("139")
        clickToToast(f.submitBtn, str(R.string.shuruyijian))
        f.contentEt.setText("fine")
        clickToToast(f.submitBtn, str(R.string.tijiao))
        assertTrue(f.isFinishing)

        m.aboutUsClick.performClick()
        val v = start(VersionActivity::class.java, shadowOf(m).nextStartedActivity)
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, v.versionTv.text.toString())

        m.encourageClick.performClick()
        val market = shadowOf(m).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.selvarex.decode"), market.data)
        m.editClick.performClick()
        assertEquals(EditMineDataActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)

        // Both are set to non-default values so that the logout below is seen to remove the
        // history and reset pay_status.
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        SPUtil.save(app, "history", "history_key", "[]")
        m.click(R.id.logoutClick)
        assertTrue(m.isFinishing)
        assertNull(SPUtil.getString(app, "history", "history_key"))
        assertLoggedOut()
    }

    @Test
    fun editSavesPickedAvatarThenDeletesAccount() {
        val t = loggedIn("13900000002")
        // An empty avatar leaves the default head image, which is checked by its resource id
        // below.
        backend.editUserInfo(t, "Bob", ByteArray(0), "old")
        val e = start(EditMineDataActivity::class.java)
        waitFor { e.usernameEdit.text.toString() == "Bob" }
        assertEquals("old", e.signatureEdit.text.toString())
        assertEquals(R.drawable.head_def_img, shadowOf(e.headImg.drawable).createdFromResId)

        e.headClick.performClick()
        assertTrue(shadowOf(e).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
        val pick = png(100, 60).absolutePath
        // Calls the picker's static listener directly, as if the user had picked and cropped the
        // 100 × 60 file.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { cutPath = pick }))
        waitFor { glided(e.headImg) }
        e.usernameEdit.setText("Bobby")
        e.signatureEdit.setText("new")
        clickToToast(e.saveClick, "修改成功")
        assertTrue(e.isFinishing)
        // single fails unless exactly one file was written to App.outPutPath.
        val saved = File(App.outPutPath).listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("\\d+\\.png")))
        val info = backend.obtainUserInfo(t).data!!
        assertEquals("Bobby" to "new", info.name to info.introduction)
        assertArrayEquals(saved.readBytes(), File(info.avatar!!).readBytes())
        // The 100 × 60 pick is stored as 256 × 256, so the saved avatar is resized to that square.
        val avatar = BitmapFactory.decodeFile(info.avatar)
        assertEquals(256 to 256, avatar.width to avatar.height)
        val m = start(MineActivity::class.java)
        waitFor { m.mineNameTv.text.toString() == "Bobby" }
        assertEquals("new", m.mineInfoTv.text.toString())

        val d = start(EditMineDataActivity::class.java)
        // logoutClick on this screen deletes the account. The backend then rejects the token, and
        // the MineActivity opened above finishes too.
        d.click(R.id.logoutClick)
        waitFor { d.isFinishing }
        assertFalse(backend.obtainUserInfo(t).success)
        assertTrue(m.isFinishing)
        assertLoggedOut()

        // A deletion the backend refuses (this login's account is gone) says why and keeps the login.
        SPUtil.save(app, "apptoken", "apptoken_key", t)
        val r = start(EditMineDataActivity::class.java)
        clickToToast(r.findViewById(R.id.logoutClick), "未登录")
        assertFalse(r.isFinishing)
        assertEquals(t, token())
    }

    @Test
    fun settingLogsOutAndInfoPagesBackOut() {
        loggedIn("13900000003")
        val m = start(MineActivity::class.java)
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        start(SettingActivity::class.java).click(R.id.outClick)
        assertTrue(m.isFinishing)
        assertLoggedOut()
        val p = start(PayProtocolActivity::class.java)
        p.click(R.id.backClick)
        assertTrue(p.isFinishing)
    }

    @Test
    fun payOrdersThroughAlipayAndLinksItsProtocol() {
        val p = start(PayActivity::class.java)
        // PayTask.paid and ContrastBackend.vip are static, so the finally block clears them even
        // when an assertion fails.
        try {
            // With both switches off, the pay attempt fails and pay_status ends at "0".
            clickToToast(p.findViewById(R.id.toPayClick), str(R.string.payshibai))
            waitFor { SPUtil.getString(app, "pay_status", "pay_status_key") == "0" }
            PayTask.paid = true
            ContrastBackend.vip = true
            clickToToast(p.findViewById(R.id.toPayClick), str(R.string.paychenggong))
            waitFor { SPUtil.getString(app, "pay_status", "pay_status_key") == "1" }
        } finally {
            PayTask.paid = false
            ContrastBackend.vip = false
        }
        // topayClick, unlike toPayClick above, links to the pay protocol screen.
        p.click(R.id.topayClick)
        assertEquals(PayProtocolActivity::class.java.name, shadowOf(p).nextStartedActivity.component!!.className)
    }
}
