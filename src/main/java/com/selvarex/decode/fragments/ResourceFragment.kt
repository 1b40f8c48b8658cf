/*
 * Lists the .jpg and .png images found under App.outPutPath as center-cropped, rounded thumbnails
 * in a RecyclerView, or shows a placeholder image when none are found. initView builds the adapter
 * over resourceList and attaches it; initData then refills that same list from disk and notifies
 * the adapter. The two must run in that order. The placeholder, the list and the bottom text
 * switch visibility together, based on the file count.
 */
package com.selvarex.decode.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selvarex.decode.App
import com.selvarex.decode.R
import com.selvarex.decode.beans.ResurceBean
import com.selvarex.decode.net.Api
import com.selvarex.decode.utils.FileUtils
import com.selvarex.decode.utils.RecyUtils
import com.selvarex.decode.utils.baserecycler.RecyclerAdapter
import com.selvarex.decode.utils.baserecycler.RecyclerViewHolder

import java.io.File

class ResourceFragment : BaseFragment() {
    /**
     * The adapter holds this list by reference. It changes only in initData, and each change is
     * followed by notifyDataSetChanged.
     */
    private val resourceList = ArrayList<ResurceBean>()
    private lateinit var resourceAdapter: RecyclerAdapter<ResurceBean>
    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        // initView must come first, because initData calls notifyDataSetChanged on
        // resourceAdapter, which is lateinit and would throw if it were not yet assigned.
        initView()
        initData()
    }

    private fun initData() {
        // If the output directory is absent, no visibility is toggled, so the views keep whatever
        // visibility the layout gives them.
        if (!File(App.outPutPath).exists()) return
        val list = FileUtils.getFilePaths(App.outPutPath, ".jpg", ".png")
        // For example, two matching files give a size of 2, which hides noDataImg and shows the
        // list and bottom text; zero files take the else branch.
        val size = list.size
        if (size >= 1) {//展示该布局
            requireView().findViewById<ImageView>(R.id.noDataImg).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bottomTv).visibility = View.VISIBLE
            // Clearing first keeps a view created again from the back stack from showing each
            // image twice.
            resourceList.clear()
            for (i in list) resourceList.add(ResurceBean(i))
            resourceAdapter.notifyDataSetChanged()
        } else {//空白占位
            requireView().findViewById<ImageView>(R.id.noDataImg).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.bottomTv).visibility = View.GONE
        }
    }

    private fun initView() {
        resourceAdapter = object : RecyclerAdapter<ResurceBean>(resourceList) {
            override fun bindData(holder: RecyclerViewHolder, item: ResurceBean, position: Int) {
                val view = holder.findViewById<ImageView>(R.id.adapterImg)
                // CenterCrop runs before RoundedCorners, so the 20-pixel corners are rounded on
                // the already cropped bitmap, not the original image.
                val options = RequestOptions().transform(CenterCrop(), RoundedCorners(20))
                Glide.with(mContext).load(item.img).apply(options).into(view)
            }

            override fun getLayoutIdType(viewType: Int): Int = R.layout.adapter_home_text
        }
        // The grid setup runs before the adapter is attached, so the first layout pass already
        // uses the configured RecyclerView.
        RecyUtils.setRyLaSpanCount(requireView().findViewById(R.id.recyclerView), mContext, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = resourceAdapter

        resourceAdapter.setOnItemClickListener { _, _ -> }
    }


    override fun getLayoutId(): Int {
        return R.layout.frg_resource_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }

}
