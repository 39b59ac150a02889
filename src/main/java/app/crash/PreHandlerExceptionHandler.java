/*
 * Coroutine exception handler that finds a pre-handler on Thread through reflection and caches the
 * lookup. It passes exceptions to that pre-handler on a narrow range of API levels and does
 * nothing elsewhere.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holding this means the lookup has not run yet. Afterwards it holds the Method or null, so a
     * failed lookup is not retried. volatile makes the cached result visible across threads.
     */
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {

        super(CoroutineExceptionHandler.Key);
    }

    /**
     * Looks up Thread.getUncaughtExceptionPreHandler once and caches the result;
     * caches null when the method is missing or not public static.
     */
    @SuppressWarnings("JavaReflectionMemberAccess")
    private Method getPreHandler() {
        if (this._preHandler != this) {
            return (Method)this._preHandler;
        }
        Method method = null;
        try {
            Method preHandlerMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            boolean isVisitor = Modifier.isPublic(preHandlerMethod.getModifiers());
            boolean isStatic = Modifier.isStatic(preHandlerMethod.getModifiers());
            if (isVisitor && isStatic) {
                method = preHandlerMethod;
            }
        } catch (Throwable ignored) {
        }
        this._preHandler = method;
        return method;
    }

    // Only on API 26 and 27 the exception is passed on to the thread's pre-handler.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method method = getPreHandler();
            Object preHandler;
            try {
                // The method is static, so it is invoked with a null receiver. A missing method
                // yields no pre-handler.
                preHandler = method != null ? method.invoke(null) : null;
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Reflection failures while calling the method are rethrown unchecked rather than
                // ignored.
                throw new RuntimeException(e);
            }
            Thread.UncaughtExceptionHandler handler =
                    (preHandler instanceof Thread.UncaughtExceptionHandler) ? (Thread.UncaughtExceptionHandler)preHandler : null;
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
