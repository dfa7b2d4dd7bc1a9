/**BenchmarkMergeSort *****************************************************
    *                                                                            *
    * MERGE-SORT IN MEMORY                                                       *
    *   The benchmark tests the speed of the merge sort algorithm: 2^24 doubles  *
    *   (128MBytes) are uniformly randomly generated and sorted top-down with    *
    *   one work array of the same length. Recursion, indexing and memory        *
    *   bandwidth are tested.                                                    *
    *                                                                            *
******************************************************************************/
public class BenchmarkMergeSort extends Benchmark {

  protected static final int SIZE = 1<<24;

  protected boolean ok;

  public int testNumber() {
    return 8;
  };

  /**
   * Merges the sorted runs src[from..mid-1] and src[mid..to-1] into dest[from..to-1].
   */
  protected static void merge(double src[], double dest[], int from, int mid, int to) {
    // Takes from the right only when strictly smaller, so equal keys keep their order and the
    // merge is stable.
    int i = from, j = mid, k = from;
    while ((i<mid)&&(j<to)) dest[k++] = (src[j]<src[i])? src[j++] : src[i++];
    while (i<mid) dest[k++] = src[i++];
    while (j<to) dest[k++] = src[j++];
  }

  /**
   * Sorts a[from..to-1] by sorting both halves and merging them through work.
   */
  protected static void mergeSort(double a[], double work[], int from, int to) {
    if (to-from<2) return;
    // The unsigned shift keeps the midpoint right even when from+to overflows int.
    int mid = (from+to)>>>1;
    mergeSort(a, work, from, mid);
    mergeSort(a, work, mid, to);
    merge(a, work, from, mid, to);
    // The merged run is copied back so that a holds it for the parent's merge. Sibling calls can
    // share work because their ranges never overlap.
    System.arraycopy(work, from, a, from, to-from);
  }

  protected void sort(double a[]) {
    // One work array the size of a: at 2^24 doubles that is 128MB each, 256MB together.
    mergeSort(a, new double[a.length], 0, a.length);
  }

  protected void test() {
    ok = false;
    int len = SIZE;
    double a[] = new double[len];
    RandomJames rnd = new RandomJames();
    for (int i = 0; i<len; i++) a[i] = rnd.uniformNumber();
    sort(a);
    // Any adjacent pair out of order leaves ok false; the sort is counted as failed.
    for (int i = 0; i<len-1; i++) if (a[i]>a[i+1]) return;
    ok = true;
  }

  public String testResult() {
    return "Merge-sort in memory: "+(ok?"OK":"failed")+", double["+(SIZE>>20)+"M]";
  }
}
