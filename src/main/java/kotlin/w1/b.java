package kotlin.w1;

import java.util.Comparator;

/**
 * Comparison helpers behind a: a null-safe compare and the natural-order comparator.
 */
public final class b {

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final Comparator NATURAL_ORDER = new Comparator<Comparable>() {
        @Override
        public int compare(Comparable x, Comparable y) {
            return x.compareTo(y);
        }
    };

    private b() {
    }

    /**
     * Compares two values that may be null; null comes before any value, two nulls are equal.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends Comparable<?>> int g(T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    /**
     * @return a comparator that orders values by their natural order
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<? super T>> Comparator<T> q() {
        return (Comparator<T>) NATURAL_ORDER;
    }

}
