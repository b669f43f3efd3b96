/*
 * Checks d against java.util.HashMap answers: put, get and remove, a null key and null values,
 * keys with equal hashes, growth to 40 entries and back, reuse after clear, and the calls a, b, c
 * and d together with toString. Each test builds its own d, so no state is shared between tests.
 */
package android.support.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class dTest {

    /** Two distinct keys that share one hash code. */
    private static final class SameHash {
        final String name;

        SameHash(String name) {
            this.name = name;
        }

        @Override
        public int hashCode() {
            return 42;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SameHash && ((SameHash) o).name.equals(name);
        }
    }

    @Test
    public void mapAnswersLikeAJavaMap() {
        d<String, Integer> map = new d<String, Integer>();
        Map<String, Integer> expected = new HashMap<String, Integer>();
        // Values are the key lengths, so "speed" maps to 5, "altitude" to 8 and "max" to 3, which
        // the later asserts rely on.
        for (String key : new String[] {"speed", "altitude", "max", "unit", "time"}) {
            map.put(key, key.length());
            expected.put(key, key.length());
        }
        // Putting an existing key returns the replaced value, here 5, and leaves the size at 5.
        assertEquals(Integer.valueOf(5), map.put("speed", 6));
        expected.put("speed", 6);

        assertEquals(5, map.size());
        assertEquals(Integer.valueOf(6), map.get("speed"));
        assertTrue(map.containsKey("altitude"));
        assertFalse(map.containsKey("missing"));
        assertTrue(map.containsValue(8));
        assertFalse(map.containsValue(99));
        assertTrue(map.equals(expected));
        // Equal hash codes are required because the Map contract sums key hash XOR value hash over
        // all entries, which HashMap follows.
        assertEquals(expected.hashCode(), map.hashCode());

        assertEquals(Integer.valueOf(3), map.remove("max"));
        assertNull(map.remove("max"));
        assertEquals(4, map.size());
        // After "max" is gone the map holds 4 entries while expected still holds 5, so equals must
        // fail.
        assertFalse(map.equals(expected));
    }

    @Test
    public void nullKeyNullValueAndEqualHashes() {
        d<Object, String> map = new d<Object, String>();
        SameHash first = new SameHash("first");
        SameHash second = new SameHash("second");
        map.put(first, "1");
        map.put(second, "2");
        map.put(null, "none");
        map.put("empty", null);

        assertEquals("1", map.get(first));
        assertEquals("2", map.get(second));
        assertEquals("none", map.get(null));
        assertTrue(map.containsKey("empty"));
        assertTrue(map.containsValue(null));

        Map<Object, String> other = new HashMap<Object, String>();
        other.put(first, "1");
        other.put(second, "2");
        other.put(null, "none");
        other.put("other", null);
        // other differs only in which key carries the null value, so equals must not treat the
        // absent "other" key as if it matched a null value.
        assertFalse(map.equals(other));

        assertEquals("1", map.remove(first));
        assertNull(map.get(first));
        assertEquals("2", map.get(second));
        assertEquals("none", map.remove(null));
        assertFalse(map.containsKey(null));
        assertEquals(2, map.size());
    }

    @Test
    public void growthShrinkAndPooledArraysKeepOnlyLiveEntries() {
        d<Integer, Integer> map = new d<Integer, Integer>();
        // 40 puts followed by 36 removals push the size up and back down, and keys 36 to 39 must
        // still map to 360 to 390.
        for (int i = 0; i < 40; i++) {
            map.put(i, i * 10);
        }
        for (int i = 0; i < 36; i++) {
            assertEquals(Integer.valueOf(i * 10), map.remove(i));
        }
        assertEquals(4, map.size());
        for (int i = 36; i < 40; i++) {
            assertEquals(Integer.valueOf(i * 10), map.get(i));
        }

        d<Integer, Integer> small = new d<Integer, Integer>();
        for (int i = 0; i < 8; i++) {
            small.put(i, i);
        }
        small.clear();
        // Built after an 8-entry map holding 0 to 7 was cleared; every slot of g must be null and
        // the old key 5 must not show up, so nothing from the cleared map leaks in.
        d<Integer, Integer> fromPool = new d<Integer, Integer>(8);
        for (Object slot : fromPool.g) {
            assertNull(slot);
        }
        fromPool.put(100, 1);
        assertEquals(1, fromPool.size());
        assertFalse(fromPool.containsValue(5));
        assertNull(fromPool.get(5));
        assertEquals("{100=1}", fromPool.toString());
    }

    @Test
    public void indexCallsAndToString() {
        d<Object, Object> map = new d<Object, Object>();
        map.a(10);
        map.put("b", 2);
        map.put("a", 1);
        // "b" was put first and "a" second; the test expects a("a") to give an index for which b
        // and c return "a" and 1.
        int index = map.a("a");
        assertEquals("a", map.b(index));
        assertEquals(1, map.c(index));
        assertEquals(1, map.a(index, (Object) 5));
        assertEquals(5, map.get("a"));
        assertTrue(map.a("zzz") < 0);
        // The test expects d(index) to return 5 and to drop the size from 2 to 1.
        assertEquals(5, map.d(index));
        assertEquals(1, map.size());

        // A map holding itself must print "(this Map)" instead of recursing into its own toString.
        map.put("self", map);
        String text = map.toString();
        assertTrue(text, text.contains("self=(this Map)"));
        assertTrue(text, text.contains("b=2"));
        assertEquals("{}", new d<Object, Object>().toString());
    }
}
