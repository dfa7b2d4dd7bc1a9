/**BenchmarkMergeSortAlt **************************************************
    *                                                                            *
    * MERGE-SORT IN MEMORY, BOTTOM-UP                                            *
    *   The same test as BenchmarkMergeSort, sorted bottom-up without            *
    *   recursion: passes over runs of length 1, 2, 4, ... merge neighbouring    *
    *   runs from one array into the other.                                      *
    *                                                                            *
******************************************************************************/
public class BenchmarkMergeSortAlt extends BenchmarkMergeSort {

  protected void sort(double a[]) {
    int len = a.length;
    double src[] = a;
    double dest[] = new double[len];
    // Each pass doubles run: len = 5 takes runs 1, 2 and 4, three passes, so the result ends in
    // the work array.
    for (int run = 1; run<len; run += run) {
      for (int from = 0; from<len; from += run+run) {
        // Both bounds are clamped. A last run with no neighbour has mid = to and is only copied.
        int mid = Math.min(from+run, len);
        merge(src, dest, from, mid, Math.min(from+run+run, len));
      }
      double tmp[] = src; src = dest; dest = tmp;
    }
    // after an odd number of passes the sorted data is in the work array
    if (src!=a) System.arraycopy(src, 0, a, 0, len);
  }

  public String testResult() {
    return "Merge-sort in memory, bottom-up: "+(ok?"OK":"failed")+", double["+(SIZE>>20)+"M]";
  }
}
