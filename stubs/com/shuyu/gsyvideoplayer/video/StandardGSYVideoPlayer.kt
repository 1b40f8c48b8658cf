// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a FrameLayout holding one VideoView (child 0) that
// plays the url it is set up with.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.VideoView

class StandardGSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val videoView = VideoView(context)

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The title is kept as the view's description; there is no cache here. */
    fun setUp(url: String?, cacheWithPlay: Boolean, title: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        videoView.setVideoPath(url)
        contentDescription = title
        return true
    }

    fun startPlayLogic() {
        videoView.start()
    }
}
