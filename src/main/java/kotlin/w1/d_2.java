package kotlin.w1;

/**
 * Base class of a (a plain class; subclasses only add static helpers).
 */
public class d_2 {

    protected d_2() {
    }

}
