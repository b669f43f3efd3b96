/*
 * Stores key-value pairs in two parallel arrays kept sorted by key hash, finding a key by a search
 * on the hashes and then a scan of neighbouring entries with the same hash. put and d insert and
 * remove by shifting array tails, and they grow or shrink the storage through e. They hand the old
 * arrays to the static a(int[], Object[], int), so arrays of capacity 4 and 8 can be reused by any
 * instance through two static pools guarded by the lock on class a. A null key is stored under
 * hash 0 and found by a().
 */
package android.support.a.a;

import java.util.Map;

public class d<K, V> {
    // Recycled arrays for a capacity of 4: linked through slot 0, hashes in slot 1
    static Object[] b_3;
    /**
     * Number of arrays in the capacity-4 pool; no more are added once it reaches 10.
     */
    static int c;
    // Recycled arrays for a capacity of 8
    static Object[] d;
    /**
     * Number of arrays in the capacity-8 pool, also capped at 10.
     */
    static int e;
    // Sorted key hashes
    int[] f;
    // Keys and values interleaved: key at i << 1, value at (i << 1) + 1
    Object[] g;
    /**
     * Number of pairs in use; only the first h hashes and the first 2*h slots of g hold entries.
     */
    int h;

    /**
     * Starts from the shared arrays b.a and b.c rather than allocating; clear and d go back to
     * these when the map empties.
     */
    public d() {
        this.f = b.a;
        this.g = b.c;
        this.h = 0;
    }

    /**
     * A capacity of 0 shares the same arrays as the no-argument constructor; any other capacity
     * goes through e, which reuses pooled arrays for 4 and 8.
     */
    public d(int i) {
        if (i == 0) {
            this.f = b.a;
            this.g = b.c;
        } else {
            e(i);
        }
        this.h = 0;
    }

    /**
     * Returns a hash array and its pair array to the pool for their length, 8 or 4; other lengths
     * and full pools are left to the garbage collector. The pair array becomes the pool node: slot
     * 0 links to the previous head and slot 1 holds the hash array. Slots 2 through 2*size-1 are
     * cleared, so size must be the count of pairs that were in use, as later slots are not
     * touched.
     */
    private static void a(int[] hashes, Object[] array, int size) {
        int index;
        if (hashes.length == 8) {
            synchronized (a.class) {
                if (e < 10) {
                    array[0] = d;
                    array[1] = hashes;
                    index = (size << 1) - 1;
                    while (index >= 2) {
                        array[index] = null;
                        index--;
                    }
                    d = array;
                    e++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (a.class) {
                if (c < 10) {
                    array[0] = b_3;
                    array[1] = hashes;
                    index = (size << 1) - 1;
                    while (index >= 2) {
                        array[index] = null;
                        index--;
                    }
                    b_3 = array;
                    c++;
                }
            }
        }
    }

    /**
     * Sets f and g for a capacity. For 4 or 8 it pops the matching pool head, reading the next
     * node from slot 0 and nulling slots 0 and 1; otherwise, or when that pool is empty, it
     * allocates, with g twice the size. It replaces f and g without copying, so callers keep the
     * old arrays first.
     */
    private void e(int size) {
        Object[] array;
        if (size == 8) {
            synchronized (a.class) {
                if (d != null) {
                    array = d;
                    this.g = array;
                    d = (Object[]) array[0];
                    this.f = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    e--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (a.class) {
                if (b_3 != null) {
                    array = b_3;
                    this.g = array;
                    b_3 = (Object[]) array[0];
                    this.f = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    c--;
                    return;
                }
            }
        }
        this.f = new int[size];
        this.g = new Object[size << 1];
    }

    /**
     * Finds the null key, which put stores under hash 0: it searches for hash 0, then walks
     * forward and back through the run of 0 hashes looking for a null key slot, since non-null
     * keys may hash to 0 too. It returns the index, or a negative value whose complement is the
     * insertion point; with no pairs that is -1, meaning insert at 0.
     */
    int a() {
        int i = -1;
        int count = this.h;
        if (count != 0) {
            int binarySearch = b.a(this.f, count, 0);
            if (binarySearch < 0) {
                i = binarySearch;
            } else if (this.g[binarySearch << 1] != null) {
                int end = binarySearch + 1;
                while (end < count && this.f[end] == 0) {
                    if (this.g[end << 1] == null) {
                        return end;
                    }
                    end++;
                }
                for (i = binarySearch - 1; i >= 0 && this.f[i] == 0; i--) {
                    if (this.g[i << 1] == null) {
                        return i;
                    }
                }
                // Not found: encoded insertion point after the run of equal hashes
                return ~end;
            } else {
                i = binarySearch;
            }
        }
        return i;
    }

    public int a(Object obj) {
        return obj == null ? a() : a(obj, obj.hashCode());
    }

    /**
     * The search for a non-null key with its precomputed hash: b.a gives a position within the
     * first count hashes, and a negative result is passed on unchanged as the insertion code. A
     * hash hit is confirmed with equals, then the rest of the equal-hash run is scanned. Example:
     * hashes [3, 7, 7, 9] and an absent key with hash 7; the forward scan stops at end = 3, giving
     * ~3 = -4, so put inserts at 3, after the run.
     */
    int a(Object obj, int hash) {
        int binarySearch;
        int count = this.h;
        if (count == 0) {
            binarySearch = -1;
        } else {
            binarySearch = b.a(this.f, count, hash);
            if (binarySearch >= 0 && !obj.equals(this.g[binarySearch << 1])) {
                int end = binarySearch + 1;
                while (end < count && this.f[end] == hash) {
                    if (obj.equals(this.g[end << 1])) {
                        return end;
                    }
                    end++;
                }
                for (int before = binarySearch - 1; before >= 0 && this.f[before] == hash; before--) {
                    if (obj.equals(this.g[before << 1])) {
                        return before;
                    }
                }
                // Not found: encoded insertion point after the run of equal hashes
                binarySearch = ~end;
            }
        }
        return binarySearch;
    }

    /**
     * Replaces the value at pair index i and returns the old one; i must be below h, as it is not
     * checked.
     */
    public V a(int i, V v) {
        V old = (V) this.g[(i << 1) + 1];
        this.g[(i << 1) + 1] = v;
        return old;
    }

    /**
     * Grows the storage so at least i pairs fit, copying the pairs in use and recycling the old
     * arrays; it does nothing when the capacity already suffices and never shrinks.
     */
    public void a(int i) {
        int count = this.h;
        if (this.f.length < i) {
            int[] oldHashes = this.f;
            Object[] oldArray = this.g;
            e(i);
            if (this.h > 0) {
                System.arraycopy(oldHashes, 0, this.f, 0, count);
                System.arraycopy(oldArray, 0, this.g, 0, count << 1);
            }
            a(oldHashes, oldArray, count);
        }
    }

    /**
     * Linear scan of the value slots (odd indexes) for the first value equal to obj, where null
     * matches a null value; it returns the pair index, so slot 5 gives pair 2, or -1.
     */
    int b(Object obj) {
        int end = this.h * 2;
        Object[] array = this.g;
        int index;
        if (obj == null) {
            for (index = 1; index < end; index += 2) {
                if (array[index] == null) {
                    return index >> 1;
                }
            }
        } else {
            for (index = 1; index < end; index += 2) {
                if (obj.equals(array[index])) {
                    return index >> 1;
                }
            }
        }
        return -1;
    }

    public K b(int i) {
        return (K) this.g[i << 1];
    }

    public V c(int i) {
        return (V) this.g[(i << 1) + 1];
    }

    /**
     * Recycles the arrays, which clears their slots, and falls back to the shared arrays from b;
     * an empty map is left as it is.
     */
    public void clear() {
        if (this.h != 0) {
            a(this.f, this.g, this.h);
            this.f = b.a;
            this.g = b.c;
            this.h = 0;
        }
    }

    public boolean containsKey(Object obj) {
        return a(obj) >= 0;
    }

    public boolean containsValue(Object obj) {
        return b(obj) >= 0;
    }

    /**
     * Removes pair i and returns its value. Removing the only pair resets to the shared arrays. If
     * the capacity is at most 8 or at least a third of it is in use, the tail shifts left and the
     * freed last pair is nulled. Otherwise the pairs move into a new array of 1.5 times the count,
     * at least 8: capacity 36 holding 10 pairs gives 15.
     */
    public V d(int i) {
        V v = (V) this.g[(i << 1) + 1];
        if (this.h <= 1) {
            a(this.f, this.g, this.h);
            this.f = b.a;
            this.g = b.c;
            this.h = 0;
        } else if (this.f.length <= 8 || this.h >= this.f.length / 3) {
            this.h--;
            if (i < this.h) {
                System.arraycopy(this.f, i + 1, this.f, i, this.h - i);
                System.arraycopy(this.g, i + 1 << 1, this.g, i << 1, (this.h - i) << 1);
            }
            this.g[this.h << 1] = null;
            this.g[(this.h << 1) + 1] = null;
        } else {
            // Shrink the storage when it is mostly empty
            int newSize = this.h > 8 ? this.h + (this.h >> 1) : 8;
            int[] oldHashes = this.f;
            Object[] oldArray = this.g;
            e(newSize);
            // newSize was taken from the count before removal; the two copies below then skip pair
            // i.
            this.h--;
            if (i > 0) {
                System.arraycopy(oldHashes, 0, this.f, 0, i);
                System.arraycopy(oldArray, 0, this.g, 0, i << 1);
            }
            if (i < this.h) {
                System.arraycopy(oldHashes, i + 1, this.f, i, this.h - i);
                System.arraycopy(oldArray, i + 1 << 1, this.g, i << 1, (this.h - i) << 1);
            }
        }
        return v;
    }

    /**
     * Equal to any Map, including another d, of the same size whose value for every key here is
     * equal; a null value must match a key present with null. A NullPointerException or
     * ClassCastException from the other map's lookups gives false instead.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        int index;
        if (obj instanceof d) {
            d other = (d) obj;
            if (size() != other.size()) {
                return false;
            }
            try {
                index = 0;
                while (index < this.h) {
                    Object key = b(index);
                    Object value = c(index);
                    Object otherValue = other.get(key);
                    if (value == null) {
                        if (otherValue != null || !other.containsKey(key)) {
                            return false;
                        }
                        index++;
                    } else if (!value.equals(otherValue)) {
                        return false;
                    } else {
                        index++;
                    }
                }
                return true;
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e2) {
                return false;
            }
        } else if (!(obj instanceof Map)) {
            return false;
        } else {
            Map map = (Map) obj;
            if (size() != map.size()) {
                return false;
            }
            try {
                index = 0;
                while (index < this.h) {
                    Object key = b(index);
                    Object value = c(index);
                    Object otherValue = map.get(key);
                    if (value == null) {
                        if (otherValue != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!value.equals(otherValue)) {
                        return false;
                    }
                    index++;
                }
                return true;
            } catch (NullPointerException e3) {
                return false;
            } catch (ClassCastException e4) {
                return false;
            }
        }
    }

    public V get(Object obj) {
        int index = a(obj);
        return index >= 0 ? (V) this.g[(index << 1) + 1] : null;
    }

    /**
     * Sums keyHash ^ valueHash over the pairs, with the stored hash (0 for a null key) and 0 for a
     * null value; this is the sum Map.hashCode defines, so equal maps hash alike.
     */
    @Override
    public int hashCode() {
        int hashCode;
        int[] hashes = this.f;
        Object[] array = this.g;
        int count = this.h;
        int valueIndex = 1;
        int index = 0;
        int result = 0;
        while (index < count) {
            Object obj = array[valueIndex];
            int keyHash = hashes[index];
            if (obj == null) {
                hashCode = 0;
            } else {
                hashCode = obj.hashCode();
            }
            result += hashCode ^ keyHash;
            index++;
            valueIndex += 2;
        }
        return result;
    }

    public boolean isEmpty() {
        return this.h <= 0;
    }

    /**
     * Overwrites the value of an existing key and returns the old one; otherwise inserts at the
     * complement of the search result and returns null.
     */
    public V put(K k, V v) {
        int index;
        int hashCode;
        V v2 = null;
        Object[] oldArray;
        int insertAt;
        if (k == null) {
            index = a();
            hashCode = 0;
        } else {
            hashCode = k.hashCode();
            index = a(k, hashCode);
        }
        if (index >= 0) {
            int valueIndex = (index << 1) + 1;
            Object obj = this.g[valueIndex];
            this.g[valueIndex] = v;
            v2 = (V) obj;
        } else {
            insertAt = ~index;
            if (this.h >= this.f.length) {
                // Growth steps: under 4 pairs go to 4, 4 to 7 pairs go to 8, and 8 or more grow by
                // half (8 to 12, 12 to 18), so the 4 and 8 sizes can come from the pools.
                int newSize = this.h >= 8 ? this.h + (this.h >> 1) : this.h >= 4 ? 8 : 4;
                int[] oldHashes = this.f;
                oldArray = this.g;
                e(newSize);
                if (this.f.length > 0) {
                    // Here h is at least the old length, so copying the whole old arrays copies
                    // every pair before they are recycled.
                    System.arraycopy(oldHashes, 0, this.f, 0, oldHashes.length);
                    System.arraycopy(oldArray, 0, this.g, 0, oldArray.length);
                }
                a(oldHashes, oldArray, this.h);
            }
            // Moves the pairs from insertAt onward right by one to keep the hashes sorted.
            if (insertAt < this.h) {
                System.arraycopy(this.f, insertAt, this.f, insertAt + 1, this.h - insertAt);
                System.arraycopy(this.g, insertAt << 1, this.g, insertAt + 1 << 1, (this.h - insertAt) << 1);
            }
            this.f[insertAt] = hashCode;
            this.g[insertAt << 1] = k;
            this.g[(insertAt << 1) + 1] = v;
            this.h++;
        }
        return v2;
    }

    /**
     * Returns null both when the key is absent and when its stored value was null.
     */
    public V remove(Object obj) {
        int index = a(obj);
        return index >= 0 ? d(index) : null;
    }

    public int size() {
        return this.h;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // 28 characters per pair is only a starting size; the builder grows as needed.
        StringBuilder stringBuilder = new StringBuilder(this.h * 28);
        stringBuilder.append('{');
        for (int i = 0; i < this.h; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            Object key = b(i);
            // A self reference prints as "(this Map)" instead of calling toString on this map
            // again, which would recurse without end.
            if (key != this) {
                stringBuilder.append(key);
            } else {
                stringBuilder.append("(this Map)");
            }
            stringBuilder.append('=');
            Object value = c(i);
            if (value != this) {
                stringBuilder.append(value);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
