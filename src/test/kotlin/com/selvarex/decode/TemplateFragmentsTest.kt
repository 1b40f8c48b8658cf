/*
 * Checks the app's page fragments one at a time under Robolectric, each added to a bare
 * FragmentActivity instead of the app's own screens. Before the first test the companion launches
 * CourseServer.java from the stubs folder as a separate JVM on loopback port 8765 and waits for
 * its first output line. The process is destroyed after the last test, so every test shares one
 * server and its course data. show builds a new host for each fragment and keeps its controller in
 * host, which the recreation test drives. waitFor keeps idling the main looper until a condition
 * holds, for the checks that depend on the server's answer.
 */
package com.selvarex.decode

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.selvarex.decode.beans.PlayDetailBean
import com.selvarex.decode.fragments.CreationFragment
import com.selvarex.decode.fragments.HomeFragment
import com.selvarex.decode.fragments.ResourceFragment
import com.selvarex.decode.fragments.SynopsisFragment
import com.selvarex.decode.fragments.VideoFragment
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVideoView
import java.io.File
import java.net.InetAddress
import java.net.URI
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Jobs 14: the template fragments, each in a plain FragmentActivity; the course server stand-in on 8765. */
@RunWith(RobolectricTestRunner::class)
class TemplateFragmentsTest {

    companion object {
        private var server: Process? = null

        @BeforeClass @JvmStatic
        fun startServer() {
            // The port R.string.course_server names.
            runCatching { ServerSocket(8765, 1, InetAddress.getLoopbackAddress()).close() }
                .onFailure { throw AssertionError("port 8765 is taken, the course server cannot start", it) }
            // Robolectric's class loader gives Gson no code source: its jar is in the resource's URL.
            val gson = File(URI(Gson::class.java.getResource("Gson.class")!!.path.substringBefore("!"))).path
            // The server runs on the same JDK as the tests; given a .java file, the java launcher
            // compiles and runs it from source in one step.
            val java = File(System.getProperty("java.home"), "bin/java").path
            val p = ProcessBuilder(java, "-cp", gson, "stubs/server/CourseServer.java", "8765")
                .redirectErrorStream(true).start()
            server = p
            // readLine blocks, so it runs on another thread and get bounds the wait to 60 s; a
            // timeout throws TimeoutException and fails the class. CourseServer prints a line
            // starting with "listening" once its HttpServer has started.
            val line = CompletableFuture.supplyAsync { p.inputStream.bufferedReader().readLine() }
                .get(60, TimeUnit.SECONDS)
            // line is null when the process ended without printing anything.
            assertTrue("course server did not start: $line", line?.startsWith("listening") == true)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server?.destroy()
        }
    }

    /**
     * Runs everything queued on the main looper, such as results posted there from other threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until done, for at most ms; returns done(). */
    private fun waitFor(ms: Long = 5000, done: () -> Boolean): Boolean {
        // done is checked again after the deadline, so the result reflects the last idle;
        // waitFor(1000) { false } just idles for about a second and returns false.
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        return done()
    }

    /**
     * Replaced by each show call, so it refers to the host built most recently.
     */
    private lateinit var host: ActivityController<FragmentActivity>

    /** Adds f to a new FragmentActivity (host), into the container that content (if any) sets up. */
    private fun <T : Fragment> show(f: T, content: ((FragmentActivity) -> Int)? = null): T {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // content may set up its own layout and return the id of the container to use; without it
        // the fragment goes into the activity's root content view.
        val id = content?.invoke(host.get()) ?: android.R.id.content
        // commitNow creates the fragment's view before show returns, which v needs, since
        // requireView throws while the fragment has no view.
        host.get().supportFragmentManager.beginTransaction().add(id, f).commitNow()
        idle()
        return f
    }

    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    @Test
    fun homeButtonsAskForPermissionsOnlyWhenMissing() {
        // Each button gets a fresh host with no permissions granted, so each click must request a
        // set that covers all of App.mPermission.
        for (button in listOf(R.id.function1Click, R.id.function2Click, R.id.function3Click)) {
            val f = show(HomeFragment())
            f.v<Button>(button).performClick()
            idle()
            val asked = shadowOf(f.requireActivity()).lastRequestedPermission
            assertTrue(asked.requestedPermissions.toList().containsAll(App.mPermission.toList()))
        }
        val f = show(HomeFragment())
        // With every permission in App.mPermission granted to this host's application, none of the
        // three clicks may request again, so the last request stays null.
        shadowOf(f.requireActivity().application).grantPermissions(*App.mPermission)
        for (button in listOf(R.id.function1Click, R.id.function2Click, R.id.function3Click)) {
            f.v<Button>(button).performClick()
        }
        idle()
        assertNull(shadowOf(f.requireActivity()).lastRequestedPermission)
    }

    @Test
    fun creationShowsEightTabs() {
        assertEquals(8, show(CreationFragment()).v<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun resourceGridShowsOneCellPerImage() {
        File(App.outPutPath).mkdirs()
        // Three files but two expected cells: the text file must not get one.
        listOf("a.jpg", "b.png", "c.txt").forEach { File(App.outPutPath, it).writeText("x") }
        val f = show(ResourceFragment())
        val grid = f.v<RecyclerView>(R.id.recyclerView)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // In the order of visibilities: placeholder image gone, grid and bottom text shown.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), visibilities(f))
        // Its view created again (as back from the back stack) still shows each image once.
        f.parentFragmentManager.beginTransaction().detach(f).commitNow()
        f.parentFragmentManager.beginTransaction().attach(f).commitNow()
        assertEquals(2, f.v<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun resourcePlaceholderWithoutImagesOrFolder() {
        // No folder: the layout's defaults; an empty folder: the placeholder only (the same views).
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), visibilities(show(ResourceFragment())))
        File(App.outPutPath).mkdirs()
        // A folder holding only a non-image file must look the same as no folder at all.
        File(App.outPutPath, "c.txt").writeText("x")
        val f = show(ResourceFragment())
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), visibilities(f))
        assertEquals(0, f.v<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    /**
     * Visibility of the placeholder image, the grid and the bottom text, in that order.
     */
    private fun visibilities(f: Fragment) =
        listOf(R.id.noDataImg, R.id.recyclerView, R.id.bottomTv).map { f.v<View>(it).visibility }

    @Test
    fun synopsisShowsTheCourse() {
        // Its view gone before the course came (as on leaving the screen), the answer is dropped.
        val gone = SynopsisFragment("1")
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        fm.beginTransaction().add(android.R.id.content, gone).commitNow()
        fm.beginTransaction().detach(gone).commitNow()
        waitFor(1000) { false }
        val f = show(SynopsisFragment("1"))
        val number = f.v<TextView>(R.id.numberTv).text.toString()
        // For example "1234people have studied" gives 1234, inside 0..1999; other text makes toInt
        // throw NumberFormatException. This field is read right after show, without waiting for
        // the server.
        assertTrue(number, number.removeSuffix("people have studied").toInt() in 0..1999)
        // sizeTv stays empty until the answer for course "1" arrives, so the title and synopsis
        // checks below follow it.
        assertTrue(waitFor { f.v<TextView>(R.id.sizeTv).text.isNotEmpty() })
        assertEquals("证件拍摄入门", f.v<TextView>(R.id.titleTv).text.toString())
        assertEquals("如何把身份证、银行卡拍得清楚，让文字识别一次成功。", f.v<TextView>(R.id.titleSynopsisTv).text.toString())
        assertEquals("3lessons", f.v<TextView>(R.id.sizeTv).text.toString())
    }

    @Test
    fun synopsisOfAnUnknownCourseKeepsItsDefaults() {
        // "99" is no key in the server's course file, so it answers 404 and the three fields keep
        // their empty layout text.
        val f = show(SynopsisFragment("99"))
        waitFor(1000) { false }
        for (id in listOf(R.id.titleTv, R.id.titleSynopsisTv, R.id.sizeTv)) {
            assertEquals("", f.v<TextView>(id).text.toString())
        }
    }

    @Test
    fun courseFragmentsComeBackWhenTheHostIsRecreated() {
        // Recreated (as on rotation), each comes back and asks for the same course again.
        for (f in listOf<Fragment>(SynopsisFragment("1"), VideoFragment("1"))) {
            show(f)
            host.recreate()
            // single() fails unless the recreated activity holds exactly one fragment, and that
            // one must be of the class added before.
            val again = host.get().supportFragmentManager.fragments.single()
            assertEquals(f.javaClass, again.javaClass)
            assertTrue(waitFor {
                if (again is SynopsisFragment) again.v<TextView>(R.id.titleTv).text.toString() == "证件拍摄入门"
                else again.v<RecyclerView>(R.id.playRecyclerview).adapter!!.itemCount == 3
            })
        }
    }

    @Test
    fun videoTapSelectsAndPlaysTheLesson() {
        lateinit var player: StandardGSYVideoPlayer
        // The player gets id R.id.video in the activity's layout, outside the fragment's own view,
        // and the empty FrameLayout's generated id is returned as the fragment's container.
        val f = show(VideoFragment("1")) { host ->
            player = StandardGSYVideoPlayer(host).apply { id = R.id.video }
            val box = FrameLayout(host).apply { id = View.generateViewId() }
            host.setContentView(FrameLayout(host).apply { addView(player); addView(box) })
            box.id
        }
        val list = f.v<RecyclerView>(R.id.playRecyclerview)
        assertTrue(waitFor { list.adapter!!.itemCount == 3 })
        // Taps the second lesson (position 1), whose media is 2.mp4.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        @Suppress("UNCHECKED_CAST")
        val lessons = VideoFragment::class.java.getDeclaredField("videoTeachingBeans")
            .apply { isAccessible = true }.get(f) as List<PlayDetailBean.MaterialsBean>
        assertEquals(listOf(false, true, false), lessons.map { it.checkPlay })
        // Child 0 of the stub player is its VideoView; START shows that the tap also started
        // playback.
        val video = shadowOf(player.getChildAt(0) as VideoView)
        assertEquals("http://localhost:8765/media/2.mp4", video.videoPath)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // Its view created again (as back from the back stack) lists each lesson once, unselected.
        f.parentFragmentManager.beginTransaction().detach(f).commitNow()
        f.parentFragmentManager.beginTransaction().attach(f).commitNow()
        // Polls the list object read before the detach, so the marks must be cleared on that same
        // list.
        assertTrue(waitFor { lessons.none { it.checkPlay } })
        assertEquals(3, f.v<RecyclerView>(R.id.playRecyclerview).adapter!!.itemCount)
    }
}
