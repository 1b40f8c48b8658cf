/*
 * Fetches the play detail of one broadcast, lists its materials in a vertical RecyclerView, and
 * starts the hosting activity's video player on a tapped row's URL, marking that row as the only
 * selected one. The broadcast id travels through the fragment arguments. The adapter, the request
 * callback and the click listener all share one material list. viewCreated must build the adapter
 * before starting the request, because the success callback calls notifyDataSetChanged on the
 * lateinit adapter.
 */
package com.selvarex.decode.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selvarex.decode.R
import com.selvarex.decode.beans.PlayDetailBean
import com.selvarex.decode.beans.PlayDetailBean.MaterialsBean
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.RecyUtils
import com.selvarex.decode.utils.baserecycler.RecyclerAdapter
import com.selvarex.decode.utils.baserecycler.RecyclerViewHolder
import com.selvarex.lib_base.funinterfaces.IBaseRequestImp
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoFragment(broadcastId: String? = null) : BaseFragment() {

    // Kept in the arguments, which the system hands back to the fragment it creates again with no
    // arguments (rotation, restore).
    init {
        if (broadcastId != null) arguments = Bundle().apply { putString("broadcastId", broadcastId) }
    }
    /**
     * Read on each access. The !! throws when the fragment was built without an id, so callers
     * must pass one.
     */
    private val broadcastId: String get() = requireArguments().getString("broadcastId")!!

    override fun onApiCreate(): Api? {
        return Api(mContext)
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_video_layout
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: the callback started by initData touches playAdapter, and only
        // initView assigns it.
        initView()
        initData()
    }

    private fun initData() {
        api.playDetail(broadcastId, object : IBaseRequestImp<PlayDetailBean> {
            override fun onRequestSuccess(playDetailBean: PlayDetailBean) {
                // The list is the adapter's backing list, so rows appear only after the
                // notifyDataSetChanged below. Clearing first keeps a view created again from the
                // back stack from listing each lesson twice.
                videoTeachingBeans.clear()
                videoTeachingBeans.addAll(playDetailBean.materials)

                // Starts every item unselected.
                for (index in videoTeachingBeans.indices) {
                    videoTeachingBeans[index].checkPlay = false
                }
                playAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Handed to the adapter as its data, so the rows change only when this list is mutated and the
     * adapter is then notified.
     */
    private val videoTeachingBeans = ArrayList<PlayDetailBean.MaterialsBean>()
    private lateinit var playAdapter: RecyclerAdapter<MaterialsBean>

    private fun initView() {
        playAdapter =
            object : RecyclerAdapter<MaterialsBean>(videoTeachingBeans) {
                override fun getLayoutIdType(viewType: Int): Int {
                    return R.layout.video_adapter
                }

                override fun bindData(
                    holder: RecyclerViewHolder,
                    item: MaterialsBean,
                    position: Int
                ) {
                    val img = holder.findViewById<ImageView>(R.id.adapterImg)
                }
            }
        RecyUtils.setRyLayoutManagerVer(view?.findViewById<RecyclerView>(R.id.playRecyclerview), mContext)
        view?.findViewById<RecyclerView>(R.id.playRecyclerview)!!.adapter = playAdapter
        // Selection is exclusive: every flag is cleared and only the tapped position is set.
        // Tapping row 2 of 4 leaves checkPlay true at index 2 alone.
        playAdapter.setOnItemClickListener { view: View?, position: Int ->
            for (index in videoTeachingBeans.indices) {
                videoTeachingBeans[index].checkPlay = false
                if (index == position) {
                    videoTeachingBeans[position].checkPlay = true
                }
            }
            playAdapter.notifyDataSetChanged()
            // The player lives in the activity's layout, not the fragment's. If the activity has
            // no view with this id, the safe calls skip playback without an error.
            val video: StandardGSYVideoPlayer? = activity?.findViewById(R.id.video)
            video?.setUp(videoTeachingBeans[position].url, true, null)
            //开始播放
            video?.startPlayLogic()
        }

    }

}
