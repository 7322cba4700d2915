package com.fenletix.drpower.model;

import android.app.Activity;
import android.content.Intent;

import com.fenletix.drpower.activity.ErrorActivity;
import com.fenletix.drpower.util.CommonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity myContext;

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    // shows ErrorActivity with the stack trace, then ends the process
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        // a new crash: the report is offered again, whether or not the last one was sent by e-mail
        CommonUtil.saveBooleanPreferences("FromEmail", false, myContext);
        Intent intent = new Intent(myContext, ErrorActivity.class);
        intent.putExtra("error", stackTrace.toString());
        myContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
