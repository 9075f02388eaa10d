/*
 * Runs once at class load to build a stack-frame element named after BaseContinuation and to
 * resolve two canonical class names. Each name lookup is wrapped so that a failure falls back to a
 * fixed string.
 */
package app.support;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

import frames.BaseContinuation;

import kotlin.ResultKt;

import runtime.Results;

public abstract class CoroutineDebugNames {
    public static final int ZERO = 0;

    static {
        // A fresh Exception supplies the file name and line number of its top frame, which is this
        // initializer, and the built StackTraceElement reuses them.
        Throwable t = new Exception();
        String s1 = BaseContinuation.class.getSimpleName();
        StackTraceElement stackTraceElement = t.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(s1), "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
        // Each class name falls back to a fixed name when it cannot be resolved
        Object continuationName;
        try {
            continuationName = BaseContinuationImpl.class.getCanonicalName();
        } catch (Throwable e) {
            continuationName = ResultKt.createFailure(e);
        }
        // A failed getCanonicalName was wrapped by createFailure, so a non-null exceptionOrNull
        // selects the fixed name; otherwise the resolved name is cast to String.
        String baseContinuationImpl = (String) (Results.exceptionOrNull(continuationName) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : continuationName);
        Object recoveryName;
        try {
            recoveryName = CoroutineDebugNames.class.getCanonicalName();
        } catch (Throwable e) {
            recoveryName = ResultKt.createFailure(e);
        }
        String stackTraceRecoveryKt = (String) (Results.exceptionOrNull(recoveryName) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : recoveryName);
    }
}
