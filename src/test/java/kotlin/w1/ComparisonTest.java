/*
 * Plain JUnit checks of what the tests expect from a: compareValues orders null before any value
 * and otherwise compares naturally, and naturalOrder sorts Integers ascending.
 */
package kotlin.w1;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ComparisonTest {

    @Test
    public void compareValuesPutsNullsFirst() {
        assertEquals(0, a.compareValues(null, null));
        assertTrue(a.compareValues(null, "a") < 0);
        assertTrue(a.compareValues("a", null) > 0);
        assertTrue(a.compareValues("a", "b") < 0);
        assertTrue(a.compareValues(2, 1) > 0);
        assertEquals(0, a.compareValues("a", "a"));
    }

    @Test
    public void naturalOrderSortsAscending() {
        List<Integer> list = new ArrayList<>(Arrays.asList(3, 1, 2));
        // The explicit type argument makes the comparator fit List<Integer>.sort.
        list.sort(a.<Integer>naturalOrder());
        assertEquals(Arrays.asList(1, 2, 3), list);
        assertTrue(a.<String>naturalOrder().compare("b", "a") > 0);
    }
}
