/*
 * Shows a home screen with three buttons, each of which checks the permissions in App.mPermission
 * and asks for the missing ones through EasyPermissions, with a rationale dialog. All three
 * listeners build the same request under one request code, so a permission result cannot be traced
 * back to a particular button. The fragment creates no Api instance.
 */
package com.selvarex.decode.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.selvarex.decode.App
import com.selvarex.decode.R
import com.selvarex.decode.net.Api

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class HomeFragment : BaseFragment() {

    /**
     * Request code passed with every PermissionRequest here. EasyPermissions reports grants and
     * denials under this code, so all three buttons share one result path.
     */
    private var PERMISSION_CODE = 1

    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        // initClick and initView both need the created view, because the click setup calls
        // requireView.
        initClick()
        initView()
    }

    private fun initClick() {
        requireView().findViewById<Button>(R.id.function1Click).setOnClickListener {
            // hasPermissions is true only when every permission in the array is held; the spread
            // operator passes App.mPermission as varargs. When all are held, the click returns
            // without showing anything.
            if (!EasyPermissions.hasPermissions(mContext, *App.mPermission)) {
                // Builder ties the request to this fragment. The rationale (that using the feature
                // needs the permissions) and the confirm and cancel labels appear in the dialog
                // that EasyPermissions shows before asking again.
                EasyPermissions.requestPermissions(
                    PermissionRequest
                        .Builder(this, PERMISSION_CODE, *App.mPermission)
                        .setRationale("使用该功能需要给予必要权限")
                        .setPositiveButtonText("确定").setNegativeButtonText("取消")
                        .build()
                )
            }
        }

        requireView().findViewById<Button>(R.id.function2Click).setOnClickListener {
            if (!EasyPermissions.hasPermissions(mContext, *App.mPermission)) {
                EasyPermissions.requestPermissions(
                    PermissionRequest
                        .Builder(this, PERMISSION_CODE, *App.mPermission)
                        .setRationale("使用该功能需要给予必要权限")
                        .setPositiveButtonText("确定").setNegativeButtonText("取消")
                        .build()
                )
            }
        }
        requireView().findViewById<Button>(R.id.function3Click).setOnClickListener {
            if (!EasyPermissions.hasPermissions(mContext, *App.mPermission)) {
                EasyPermissions.requestPermissions(
                    PermissionRequest
                        .Builder(this, PERMISSION_CODE, *App.mPermission)
                        .setRationale("使用该功能需要给予必要权限")
                        .setPositiveButtonText("确定").setNegativeButtonText("取消")
                        .build()
                )
            }
        }
    }

    private fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_home_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }
}
