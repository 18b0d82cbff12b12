/*
 * Checks IndexMap's growth and its limits. Putting at an index below or above the held range
 * widens the range and keeps the earlier entries. put returns the value it replaces.
 */
package com.obtatec.cloud.gpe.platform.impl.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IndexMapTest {

    @Test
    public void putGrowsDownAndUpKeepingEveryEntry() {
        IndexMap<String> map = new IndexMap<String>(5, 3);
        assertNull(map.put(6, "six"));
        assertEquals("six", map.put(6, "SIX"));

        // The asserted sizes fit a range that starts at the offset: 2 through 7 is six slots, and
        // after 10 is added, 2 through 10 is nine.
        map.put(2, "two");
        assertEquals(2, map.offset());
        assertEquals(6, map.size());
        map.put(10, "ten");
        assertEquals(2, map.offset());
        assertEquals(9, map.size());

        assertEquals("two", map.get(2));
        assertEquals("SIX", map.get(6));
        assertEquals("ten", map.get(10));
        assertNull(map.get(7));
        assertNull(map.get(1));
        assertNull(map.get(11));
    }

    @Test
    public void boundsThatCannotBeHeldAreRefused() {
        try {
            new IndexMap<String>(-1);
            fail("negative size");
        } catch (IllegalArgumentException expected) {
        }
        // After the refused put below, the map's size is still 0.
        IndexMap<String> map = new IndexMap<String>(0);
        try {
            map.put(Integer.MAX_VALUE, "too far");
            fail("size past the int range");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, map.size());
    }
}
