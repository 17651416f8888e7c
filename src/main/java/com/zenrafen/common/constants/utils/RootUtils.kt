package com.zenrafen.common.constants.utils

import android.os.Build
import java.io.File

/**
 * Second opinion on root after RootBeer: a test-keys build, or an su binary in one of the usual
 * places, counts as rooted.
 */
object RootUtils {

    private val SU_PATHS = arrayOf(
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    )

    fun isDeviceRooted(): Boolean {
        return Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
    }
}
