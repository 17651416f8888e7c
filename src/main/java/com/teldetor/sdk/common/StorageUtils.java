package com.teldetor.sdk.common;

import android.net.Uri;

import com.teldetor.sdk.HboSdk;

import java.io.File;

public final class StorageUtils {

    public static File getStorageRoot() {
        // Pick an external storage directory into which app-specific files may be written.
        File storageDirectory = HboSdk.getContext().getExternalFilesDir(null);
        if (storageDirectory == null) {
            // Fall back to using an internal storage directory, which is available but very
            // restricted in size.
            storageDirectory = HboSdk.getContext().getFilesDir();
        }
        return storageDirectory;

    }

    /**
     * The directory is only named here. This method does not create it.
     */
    public static File getPemDirectory() {
        return new File(getStorageRoot(), Constant.DOWNLOAD_PEM_DIRECTORY);
    }

    public static String getPemFilePath(Uri uri) {
        String pemFileName = uri.toString();
        pemFileName = pemFileName.replace("/", "_");
        pemFileName = pemFileName.replace(".", "_");
        return getPemDirectory().getPath() + "/" + pemFileName + ".pem";
    }
}
