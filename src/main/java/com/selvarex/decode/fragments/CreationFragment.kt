/*
 * Shows a tab bar for picking templates: one tab is added for each label in tabList when the view
 * is created.
 */
package com.selvarex.decode.fragments

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.selvarex.decode.R
import com.selvarex.decode.beans.CreationBean
import com.selvarex.decode.net.Api

class CreationFragment : BaseFragment() {
    private var creationList = ArrayList<CreationBean>()
    /**
     * Holds eight identical labels, so the bar shows eight tabs with the same text.
     */
    private val tabList = arrayOf("朋友圈背景","朋友圈背景","朋友圈背景","朋友圈背景",
        "朋友圈背景","朋友圈背景","朋友圈背景","朋友圈背景")
    override fun onApiCreate(): Api? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_template_layout
    }

    override fun viewCreated(root: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initView() {
        // Adds tabs in array order on each viewCreated call.
        tabList.forEach {
            requireView().findViewById<TabLayout>(R.id.tabLayout).
            addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(it))
        }
    }

    private fun initData() {

    }


}
