/*
 * Exercises the result screens and the home screen under Robolectric, checking the saved history
 * through the same SPUtil entry the app writes. entry builds the JSON that each screen receives in
 * its "DATA" extra, and history parses the stored list back. Robolectric's main looper does not
 * run posted work by itself, so idle is called after starts and page switches before views are
 * inspected.
 */
package com.selvarex.decode

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.baidu.ocr.sdk.OCR
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvarex.decode.activitys.CopyActivity
import com.selvarex.decode.activitys.DataActivity
import com.selvarex.decode.activitys.MineActivity
import com.selvarex.decode.activitys.login.LoginActivity
import com.selvarex.decode.beans.HistoryBean
import com.selvarex.lib_base.utils.SPUtil
import kotlinx.android.synthetic.main.act_data_layout.*
import kotlinx.android.synthetic.main.act_main_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The result screens, the history on the home screen, and the home screen's start, back and mine. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun entry(type: String, data: String) =
        Gson().toJson(HistoryBean().also { it.type = type; it.time = "1700000000000"; it.data = data })

    /**
     * SPUtil holds the list as one JSON array string. A null read, as after saving null, becomes
     * an empty list.
     */
    private fun history(): List<HistoryBean> = SPUtil.getString(app, "history", "history_key")
        ?.let { Gson().fromJson(it, object : TypeToken<List<HistoryBean>>() {}.type) } ?: emptyList()

    /**
     * setup runs create, start and resume, so any saving the screen does on opening has happened
     * when this returns.
     */
    private fun open(screen: Class<out Activity>, json: String) =
        Robolectric.buildActivity(screen, Intent(app, screen).putExtra("DATA", json)).setup().get()

    @Test
    fun dataAndCopyShowCopyAndGoBackButOnlyDataSaves() {
        // Each screen is paired with whether opening it should append to the history.
        for ((screen, saves) in listOf(DataActivity::class.java to true, CopyActivity::class.java to false)) {
            SPUtil.save(app, "history", "history_key", null)
            // Two openings of the same entry are both kept, so duplicates are not merged and the
            // order follows the order of opening.
            repeat(2) { open(screen, entry("手写文字", "ab,cd,")) }
            // Data of a single space counts as nothing to copy, so the copy tap below only shows a
            // toast.
            val shown = open(screen, entry("二维码", " "))
            assertEquals(if (saves) listOf("ab,cd,", "ab,cd,", " ") else emptyList<String>(), history().map { it.data })
            shown.copyClick.performClick()
            assertEquals("没有可复制的文字", ShadowToast.getTextOfLatestToast())
            val screenWithText = open(screen, entry("手写文字", "ab,cd,"))
            assertEquals("ab,cd,", screenWithText.dataTv.text.toString())
            screenWithText.copyClick.performClick()
            // The !! fails the test if nothing reached the clipboard.
            val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals("ab,cd,", clip.getItemAt(0).text.toString())
            assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast())
            screenWithText.backClick.performClick()
            assertTrue(screenWithText.isFinishing)
        }
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the default 470dp leaves the list one row
    fun homeListsTheHistoryAndATapOpensCopy() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        assertEquals(View.VISIBLE, main.noDataTv.visibility)
        assertEquals(0, main.recyclerView.adapter!!.itemCount)
        // Stopping and then restarting the home screen is what makes it show the entries saved
        // while it was in the background.
        home.pause().stop()
        open(DataActivity::class.java, entry("车牌号", "京A12345"))
        open(DataActivity::class.java, entry("护照", "姓名：李四"))
        home.restart().resume()
        idle()
        assertEquals(View.GONE, main.noDataTv.visibility)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which is
        // why the taller screen is configured.
        val rows = (0..1).map { main.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
        // Rows appear oldest first.
        assertEquals(listOf("车牌号", "护照"), rows.map { it.findViewById<TextView>(R.id.adapterTitle).text.toString() })
        rows[1].performClick()
        // The tap opens CopyActivity with the whole bean as JSON. CopyActivity does not save, so
        // viewing an old entry adds no new history.
        val copy = shadowOf(main).nextStartedActivity
        assertEquals(CopyActivity::class.java.name, copy.component!!.className)
        assertEquals("姓名：李四", Gson().fromJson(copy.getStringExtra("DATA"), HistoryBean::class.java).data)
    }

    @Test
    fun backTwiceWithinThreeSecondsLeaves() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        main.viewPager2.setCurrentItem(1, false)
        idle()
        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals(app.getString(R.string.zaianyici), ShadowToast.getTextOfLatestToast())
        // 3.1 s after the first press lies outside the three-second window, so this press only
        // starts a new window and the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        back()
        assertFalse(main.isFinishing)
        // 2.9 s after the second press is inside its window, so the third press finishes the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        back()
        assertTrue(main.isFinishing)
        home.pause().stop().destroy()
    }

    @Test
    fun ocrTokenAtStartIsReleasedOnDestroy() {
        val ocr = OCR.getInstance(app)
        // Released first, so the token checked below must come from this screen's start.
        ocr.release()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertNotNull(ocr.accessToken)
        assertNotNull(ocr.license)
        // A successful start shows no toast.
        assertNull(ShadowToast.getLatestToast())
        home.destroy()
        assertNull(ocr.accessToken)
    }

    @Test
    fun mineOpensLoginWithoutATokenAndMineWithOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The same screen is reused for both cases. The click reads whichever token is stored at
        // that moment: null sends to login, and any token, here "t0", sends to mine.
        for ((token, screen) in listOf(null to LoginActivity::class.java, "t0" to MineActivity::class.java)) {
            SPUtil.save(app, "apptoken", "apptoken_key", token)
            main.mineClick.performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
