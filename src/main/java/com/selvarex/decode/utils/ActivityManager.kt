package com.selvarex.decode.utils

import android.app.Activity

/**
 * Keeps the screens that have to close together on log out.
 */
object ActivityManager {

    private val activityList = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity)
        }
    }

    /**
     * Finishes every added activity that is not already finishing, then forgets them all.
     */
    fun exit() {
        for (activity in activityList) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityList.clear()
    }
}
