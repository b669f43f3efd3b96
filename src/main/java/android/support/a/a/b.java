package android.support.a.a;

/**
 * Shared empty arrays and the hash search that d relies on.
 */
class b {
    static final int[] a = new int[0];
    static final Object[] c = new Object[0];

    /**
     * Binary search over the first size sorted hashes. Returns the index of hash, or the negated
     * insertion point, as ~index, when absent.
     */
    static int a(int[] hashes, int size, int hash) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midHash = hashes[mid];
            if (midHash < hash) {
                low = mid + 1;
            } else if (midHash > hash) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
