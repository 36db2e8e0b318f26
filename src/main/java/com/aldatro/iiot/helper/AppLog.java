package com.aldatro.iiot.helper;

import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.utils.CalenderUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends errors with their stack trace to error_log.txt in the app folder, so a crash can be
 * read after the process has ended.
 */
public class AppLog {

    public static void logError(Throwable throwable) {
        File directory = new File(AppConfig.appDirectory);
        directory.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(directory, "error_log.txt"), true))) {
            writer.println(CalenderUtils.getCurrentDate());
            throwable.printStackTrace(writer);
            writer.println();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
