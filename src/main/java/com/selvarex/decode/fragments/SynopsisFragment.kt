package com.selvarex.decode.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.selvarex.decode.R
import com.selvarex.decode.beans.PlayDetailBean
import com.selvarex.decode.net.Api
import com.selvarex.lib_base.funinterfaces.IBaseRequestImp

import kotlin.random.Random

class SynopsisFragment(broadcastId: String? = null) : BaseFragment() {

    // Kept in the arguments, which the system hands back to the fragment it creates again with no
    // arguments (rotation, restore).
    init {
        if (broadcastId != null) arguments = Bundle().apply { putString("broadcastId", broadcastId) }
    }
    private val broadcastId: String get() = requireArguments().getString("broadcastId")!!

    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initData() {
        // Only the success callback is handled, and the text views are filled when it arrives,
        // unless the view is gone by then.
        api.playDetail(broadcastId, object : IBaseRequestImp<PlayDetailBean> {
            override fun onRequestSuccess(result: PlayDetailBean) {
                view ?: return
                requireView().findViewById<TextView>(R.id.titleTv).text = result.name
                requireView().findViewById<TextView>(R.id.titleSynopsisTv).text = result.info
                // For example, 12 materials shows "12lessons".
                requireView().findViewById<TextView>(R.id.sizeTv).text =
                    result.materials.size.toString() + "lessons"
            }
        })
    }

    private fun initView() {
        // The shown count is random, 0 to 1999 inclusive.
        requireView().findViewById<TextView>(R.id.numberTv).text =
            Random.nextInt(2000).toString() + "people have studied"
    }

    /**
     * Unlike the other fragments, this one needs the network, so it returns an Api.
     */
    override fun onApiCreate(): Api? {
        return Api(mContext)
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_synopsis_layout
    }
}
