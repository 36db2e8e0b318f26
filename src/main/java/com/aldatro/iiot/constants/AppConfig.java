package com.aldatro.iiot.constants;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    // Folder for exports, backups and the app log.
    public static String appDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "POS TABV Offline").getAbsolutePath();
}
