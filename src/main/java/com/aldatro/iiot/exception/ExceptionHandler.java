package com.aldatro.iiot.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.aldatro.iiot.helper.AppLog;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.pos_tabv_offline.LoginActivity;
import com.aldatro.iiot.utils.GeneralUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Ends the app after an uncaught error and starts it again at the login screen, which shows the
 * stack trace passed as the "error" extra.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.e(throwable);
        if (GeneralUtils.isStorageWritable(activity))
            AppLog.logError(throwable);

        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("error", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        Process.killProcess(Process.myPid());
    }
}
