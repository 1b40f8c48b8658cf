/*
 * Plays each scan end to end. A tap on the home screen starts a camera screen for a result, that
 * screen asks the camera app to capture, and the test writes the photo's content into
 * FileUtils.getSaveFile before answering. The camera screen's result is then handed back to
 * MainActivity by hand, and opened reads which history entry DataActivity was started with. Each
 * photo is JSON text, and the expected data strings pin how each scan type turns that JSON into
 * display text.
 */
package com.selvarex.decode

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.selvarex.decode.activitys.CameraActivity
import com.selvarex.decode.activitys.CameraDataActivity
import com.selvarex.decode.activitys.DataActivity
import com.selvarex.decode.beans.HistoryBean
import com.selvarex.decode.utils.FileUtils
import kotlinx.android.synthetic.main.act_main_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Every scan from its click: permission check, camera screen, the device's camera app (played
 * here), the result back to the screen that asked, recognition by the OCR stand-in, DataActivity.
 */
@RunWith(RobolectricTestRunner::class)
class ScanFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Also used as the content of cancelled scans, where valid data must still open nothing.
     */
    private val idCard = """{"name":"张三","gender":"男","ethnic":"汉","idNumber":"110101199001011234","address":"北京市"}"""
    /**
     * The five ID card fields, each followed by a newline.
     */
    private val idText = "张三\n男\n汉\n110101199001011234\n北京市\n"
    private val ocrError = "识别出错,请查看log错误代码"

    /** FileProvider keeps the first test's files folder in a static cache; each test has its own. */
    @Before
    fun forgetFileProviderRoots() = FileProvider::class.java.getDeclaredField("sCache")
        .run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Permissions are granted before the screen is built, so the click's permission check passes.
     */
    private fun home(granted: Boolean = true): MainActivity {
        if (granted) shadowOf(app).grantPermissions(*App.mPermission)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Pops every intent started from the application until the queue returns null. It is called
     * both to discard intents and to collect them.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** The history entry DataActivity is opened with, or null when nothing opens. */
    private fun opened(): HistoryBean? {
        val data = started().filter { it.component?.className == DataActivity::class.java.name }
        assertTrue(data.size <= 1)
        return data.firstOrNull()?.let { Gson().fromJson(it.getStringExtra("DATA"), HistoryBean::class.java) }
    }

    /** Taps [click], lets the camera app take [photo] (or be cancelled) and hands the answer back. */
    private fun scan(host: MainActivity, click: Int, camera: Class<*>, photo: String, ok: Boolean = true): HistoryBean? {
        // Discards earlier intents so that opened sees only this scan's intents.
        started()
        host.findViewById<View>(click).performClick()
        val request = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(camera.name, request.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(camera as Class<Activity>, request).setup().get()
        val capture = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The content is written after the capture request and before its result, as the camera
        // app would leave the photo.
        FileUtils.getSaveFile(app).writeText(photo)
        shadowOf(screen).receiveResult(capture, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        // The camera screen finishes whether the capture was kept or cancelled.
        assertTrue(screen.isFinishing)
        // Robolectric does not pass one screen's result to the screen that started it, so the
        // result is forwarded here.
        shadowOf(host).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
        return opened()
    }

    private fun assertOpened(type: String, data: String, bean: HistoryBean?) {
        assertEquals(type, bean!!.type)
        assertEquals(data, bean.data)
    }

    @Test
    fun homeScansIdCardBankCardAndDrivingLicence() {
        val main = home()
        assertOpened("身份证", idText, scan(main, R.id.idCardClick, CameraDataActivity::class.java, idCard))
        // bankCardType maps Debit and Credit to their own labels and any other value to a third
        // label.
        for ((type, shown) in listOf("Debit" to "借记卡", "Credit" to "信用卡", "Unknown" to "不能识别")) {
            val card = """{"bankCardNumber":"6222 0000","bankName":"工商银行","bankCardType":"$type"}"""
            assertOpened("银行卡", "6222 0000\n工商银行\n$shown\n", scan(main, R.id.certificateClick, CameraDataActivity::class.java, card))
        }
        val licence = """{"words_result":{"姓名":{"words":"李四"}},"log_id":7}"""
        // Traced: the words_result prefix, each "words": and the "log_id": key are cut from the
        // raw JSON and the rest is kept. So {"words_result":{"姓名":{"words":"李四"}},"log_id":7}
        // becomes "姓名":{"李四"}},7}.
        assertOpened("驾驶证", "\"姓名\":{\"李四\"}},7}", scan(main, R.id.driveClick, CameraActivity::class.java, licence))
    }

    @Test
    fun textFragmentScans() {
        val main = home()
        // Each row holds a click, its photo JSON, and the expected type and data. Text and bill
        // scans put a comma after each word. The QR scan puts one prefix before the texts of all
        // codes, run together whatever their type. The card scan keeps the JSON and swaps Debit
        // and Credit wherever they occur. The plate scan keeps only number.
        val table = listOf(
            Triple(R.id.textClick, """{"words_result":[{"words":"ab"},{"words":"cd"}]}""", "手写文字" to "ab,cd,"),
            Triple(R.id.billClick, """{"words_result":[{"words":"合计"},{"words":"9元"}]}""", "通用票据" to "合计,9元,"),
            Triple(R.id.qrCodeClick, """{"codes_result":[{"type":"QR_CODE","text":["https://a.cn"]},{"type":"EAN","text":["690"]}]}""", "二维码" to "二维码内容：https://a.cn690"),
            Triple(R.id.cardClick, """{"result":{"number":"6222","type":"Debit","other":"Credit"}}""", "银行卡" to """{"result":{"number":"6222","type":"借记卡","other":"信用卡"}}"""),
            Triple(R.id.carClick, """{"words_result":{"number":"京A12345","color":"blue"}}""", "车牌号" to "京A12345")
        )
        for ((click, photo, expected) in table) {
            assertOpened(expected.first, expected.second, scan(main, click, CameraActivity::class.java, photo))
        }
    }

    @Test
    fun cardFragmentScans() {
        val main = home()
        // Page 1 holds the card fragment, and seeBarRight is visible on it.
        main.viewPager2.setCurrentItem(1, false)
        idle()
        assertEquals(View.VISIBLE, main.seeBarRight.visibility)
        // The fields come out labelled in the order NAME, FAX, TEL, TITLE, MOBILE, COMPANY, EMAIL,
        // ADDR, joined by commas with no trailing comma.
        val card = """{"words_result":{"NAME":["张三"],"FAX":["010"],"TEL":["123"],"TITLE":["经理"],""" +
            """"MOBILE":["139"],"COMPANY":["某公司"],"EMAIL":["a@b.cn"],"ADDR":["北京"]}}"""
        val keys = listOf("姓名", "出生地点", "国家码", "姓名拼音", "性别", "护照号码", "护照签发地点", "有效期至", "生日", "签发日期", "签发机关")
        // Each key gets its own name plus 值 as its value. The expected text is every key and value
        // joined in the same order.
        val passport = keys.joinToString(",", """{"words_result":{""", "}}") { """"$it":{"words":"${it}值"}""" }
        val table = listOf(
            Triple(R.id.bankClick, card, "名片" to "姓名：张三,传真：010,联系方式：123,职位：经理,手机：139,公司：某公司,邮箱：a@b.cn,地址：北京"),
            Triple(R.id.travelClick, """{"words_result":{"号牌号码":{"words":"京A1"}},"log_id":2}""", "行驶证" to "\"号牌号码\":{\"京A1\"}},2}"),
            Triple(R.id.passportClick, passport, "护照" to keys.joinToString(",") { "$it：${it}值" }),
            Triple(R.id.carIdClick, idCard, "身份证" to idText)
        )
        for ((click, photo, expected) in table) {
            assertOpened(expected.first, expected.second, scan(main, click, CameraActivity::class.java, photo))
        }
    }

    @Test
    fun withoutPermissionsATapOnlyAsksForThem() {
        // A fresh home screen without grants for each click.
        for (click in listOf(R.id.idCardClick, R.id.textClick)) {
            val main = home(granted = false)
            main.findViewById<View>(click).performClick()
            idle()
            assertEquals(App.mPermission.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
            // No screen of this app starts; only the permission request is made.
            assertTrue(started().none { it.component?.packageName == app.packageName })
        }
    }

    @Test
    fun cancelledCameraAndUnreadablePhotoOpenNothing() {
        val main = home()
        assertNull(scan(main, R.id.idCardClick, CameraDataActivity::class.java, idCard, ok = false))
        assertNull(ShadowToast.getLatestToast())
        for (click in listOf(R.id.idCardClick, R.id.certificateClick)) {
            ShadowToast.reset()
            // Empty content on a CameraDataActivity scan shows the recognition error toast.
            assertNull(scan(main, click, CameraDataActivity::class.java, ""))
            assertEquals(ocrError, ShadowToast.getTextOfLatestToast())
        }
        ShadowToast.reset()
        // Scans through CameraActivity fail quietly: nothing opens and no toast appears.
        assertNull(scan(main, R.id.textClick, CameraActivity::class.java, ""))
        assertNull(scan(main, R.id.carClick, CameraActivity::class.java, idCard, ok = false))
        main.viewPager2.setCurrentItem(1, false)
        idle()
        assertNull(scan(main, R.id.carIdClick, CameraActivity::class.java, ""))
        assertNull(scan(main, R.id.passportClick, CameraActivity::class.java, idCard, ok = false))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun homeResultIsDispatchedOnItsContentType() {
        val main = home()
        // Written once. The camera screen is skipped, and the result goes straight to the home
        // screen with only a contentType extra.
        FileUtils.getSaveFile(app).writeText(idCard)
        // Only IDCardBack opens DataActivity. "general" or a missing extra opens nothing.
        for ((contentType, type) in listOf("IDCardBack" to "身份证", "general" to null, null to null)) {
            started()
            main.idCardClick.performClick()
            val request = shadowOf(main).nextStartedActivityForResult.intent
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("contentType", contentType))
            idle()
            assertEquals(type, opened()?.type)
        }
    }
}
