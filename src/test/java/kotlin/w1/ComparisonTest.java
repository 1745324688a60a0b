package kotlin.w1;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ComparisonTest {

    @Test
    public void gPutsNullsFirst() {
        assertEquals(0, a.g(null, null));
        assertTrue(a.g(null, "a") < 0);
        assertTrue(a.g("a", null) > 0);
        assertTrue(a.g("a", "b") < 0);
        assertTrue(a.g(2, 1) > 0);
        assertEquals(0, a.g("a", "a"));
    }

    @Test
    public void qIsTheNaturalOrder() {
        List<Integer> list = new ArrayList<>(Arrays.asList(3, 1, 2));
        list.sort(a.<Integer>q());
        assertEquals(Arrays.asList(1, 2, 3), list);
        assertTrue(a.<String>q().compare("b", "a") > 0);
    }
}
