/**BenchmarkQuickSort *****************************************************
    *                                                                            *
    * QUICK-SORT IN VIRTUAL MEMORY                                               *
    *   The benchmark tests the speed of the quick sort algorithm. 1D array of   *
    *   doubles in several sizes: doubles are uniformly randomly generated       *
    *   and sorted using the quick sort. Recursion, indexing and loop            *
    *   efficiency are tested.                                                   *
    *                                                                            *
    *   order 12: the size 2^23 or 64MBytes                                      *
    *   order 13: the size 2^25 or 256MBytes                                     *
    *   order 14: the size 2^27 or 1GByte                                        *
    *                                                                            *
******************************************************************************/
public class BenchmarkQuickSort extends Benchmark {
	
  protected int order;

  public BenchmarkQuickSort(int ord) {
    // Orders outside 12..14 are clamped, so size[order-12] is always a valid index.
    if (ord<12) ord = 12;
    if (ord>14) ord = 14;
    order = ord;
    ok = false;
  }
  
  // number of items - 64MB 256MB 1GB
  protected static final int size[] = new int[] {
    1<<23, 1<<25, 1<<27
  };

  protected boolean ok;

  public int testNumber() {
    return order;
  };

  protected void test() { 
    ok = false;
    int i = 0; // loop counter
    // Order 12 gives 1<<23 doubles, 8 bytes each, which is 64MB.
    int len = size[order-12];
    // go
    double a[] = new double[len];
    RandomJames rnd = new RandomJames();
    while (i<len) {
      a[i++] = rnd.uniformNumber();
    }
    // The third argument is a length, not an end index, so the whole array is sorted.
    QuickSortDouble.sort(a, 0, len);
    // Any adjacent pair out of order leaves ok false; the sort is counted as failed.
    for (i = 0; i<len-1; i++) if (a[i]>a[i+1]) return;
    ok = true;
  }

  public String testResult() {
    return 
      "Quick-sort in virtual memory: "+(ok?"OK":"failed")+
      ", double["+(size[order-12]>>20)+"M]";
  }
}
