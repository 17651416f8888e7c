/*
 * Shows the launch-screen layout, then passes itself to AppUtil.showRootedDialog when created.
 */
package com.zenrafen

import android.app.Activity
import android.os.Bundle

import com.zenrafen.common.constants.utils.AppUtil

class DeviceRootedActivity :Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launch_screen)
        AppUtil.showRootedDialog(this)
    }
}
