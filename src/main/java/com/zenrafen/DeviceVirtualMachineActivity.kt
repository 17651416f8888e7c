/*
 * Activity that shows the launch screen layout on creation, then passes itself to
 * AppUtil.showVMDialog.
 */
package com.zenrafen

import android.app.Activity
import android.os.Bundle
import com.zenrafen.common.constants.utils.AppUtil

class DeviceVirtualMachineActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.launch_screen)
        // Runs after setContentView, so the layout is already set when AppUtil gets this Activity.
        AppUtil.showVMDialog(this)
    }
}
