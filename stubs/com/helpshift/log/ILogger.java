package com.helpshift.log;

/**
 * Stand-in for the logger interface of Helpshift's Android SDK, which the registries here don't
 * serve: the members HSPreInstallLogger calls. The SDK's install hands its logger in.
 */
public interface ILogger {

    void d(String tag, String msg, Throwable throwable);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);

    String getStackTrace(Throwable throwable);
}
