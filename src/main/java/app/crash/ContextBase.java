package app.crash;

import l6.l0_2;
import l6.s1_2;

public abstract class ContextBase extends s1_2 implements l0_2 {

    private ContextBase() {
        super();
    }

    /**
     * The marker is not used; it only selects this public constructor.
     */
    public ContextBase(e6.e_2 marker) {
        this();
    }

}
