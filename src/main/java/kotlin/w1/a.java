package kotlin.w1;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Delegates to kotlin.comparisons; the private constructor means this class is only used through its static
 * methods.
 */
public final class a {
   private a() {
   }

   public static <T extends Comparable<?>> int compareValues(@Nullable T first, @Nullable T second) {
      return ComparisonsKt.compareValues(first, second);
   }

   @NotNull
   public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
      return ComparisonsKt.naturalOrder();
   }
}
