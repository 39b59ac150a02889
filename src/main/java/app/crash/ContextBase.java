/*
 * Abstract coroutine main dispatcher that also supports Delay, constructed only through the public
 * constructor that takes the marker.
 */
package app.crash;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class ContextBase extends MainCoroutineDispatcher implements Delay {

    private ContextBase() {
        super();
    }

    public ContextBase(DefaultConstructorMarker marker) {
        this();
    }

}
