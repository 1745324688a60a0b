package kotlin.w1;

import java.util.Comparator;

/**
 * Delegates to b; the private constructor means this class is only used through its static
 * methods.
 */
public final class a extends d_2 {
   private a() {
   }

   public static <T extends Comparable<?>> int g(@g.b.a.e_2 T first, @g.b.a.e_2 T second) {
      return b.g(first, second);
   }

   @g.b.a.d_2
   public static <T extends Comparable<? super T>> Comparator<T> q() {
      return b.q();
   }
}
