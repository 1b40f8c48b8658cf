/*
 * Boots the app in Robolectric as a device launch would and checks the home screen it lands on.
 * The launcher activity is not named in the test: the package manager's launch intent, built from
 * the manifest, gives its class name, which is loaded and driven through setup() to the resumed
 * state. Its views are then read through synthetic accessors, printed and checked: two pager
 * pages, one attached BaseFragment that is a TextFragment, and the empty-list note visible.
 */
package com.selvarex.decode

import android.app.Activity
import android.os.Looper
import android.view.View
import com.selvarex.decode.fragments.BaseFragment
import org.robolectric.RuntimeEnvironment
import kotlinx.android.synthetic.main.act_main_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as the device does: the Application and the launcher activity named by the
 * manifest, then prints what the home screen shows. README: `mvn -B -ntp test -Dtest=StartAppTest`.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @Test
    fun startsFromTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get() as MainActivity
        // Runs work still queued on the main looper after setup, so the pager's fragment is
        // attached before the fragments are listed.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, activity.viewPager2.adapter!!.itemCount)
        val shown = activity.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().map { it.javaClass.simpleName }
        println("App: ${app.javaClass.name}, launcher: ${launcher.name} resumed: ${activity.lifecycle.currentState}")
        println("pages: ${activity.viewPager2.adapter!!.itemCount}, current: ${activity.viewPager2.currentItem}, fragments: $shown")
        println("left bar visible: ${activity.seeBarLeft.visibility == View.VISIBLE}, right bar visible: ${activity.seeBarRight.visibility == View.VISIBLE}")
        println("history rows: ${activity.recyclerView.adapter!!.itemCount}, empty note shown: ${activity.noDataTv.visibility == View.VISIBLE}")
        assertEquals("RESUMED", activity.lifecycle.currentState.name)
        assertEquals(listOf("TextFragment"), shown)
        assertEquals(View.VISIBLE, activity.noDataTv.visibility)
    }
}
