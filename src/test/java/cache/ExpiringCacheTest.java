/*
 * Unit tests for ExpiringCache's size bound, expiry on read and refusal of a null key.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExpiringCacheTest {

    @Test
    public void putGetAndEvictOldestPastTheBound() {
        ExpiringCache<String, String> cache = new ExpiringCache<>(2);
        cache.put("a", "1", -1);
        cache.put("b", "2", -1);
        // The third put goes past the bound of 2, so the oldest entry, a, is evicted.
        cache.put("c", "3", -1);
        assertNull(cache.get("a"));
        assertEquals("2", cache.get("b"));
        assertEquals("3", cache.get("c"));
        assertEquals(2, cache.size());
    }

    @Test
    public void expiredEntryIsDroppedOnRead() throws InterruptedException {
        ExpiringCache<String, String> cache = new ExpiringCache<>(5);
        cache.put("a", "1", 0);
        // Sleeping past the zero lifetime lets the entry expire, and the read drops it, leaving
        // size 0.
        Thread.sleep(5);
        assertNull(cache.get("a"));
        assertEquals(0, cache.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullKeyIsRefused() {
        new ExpiringCache<String, String>(1).put(null, "x", -1);
    }
}
