/**BenchmarkMemoryCopy ****************************************************
 *                                                                      *
 * MEMORY COPY                                                          *
 *   A 64MB block of memory (16M ints) filled with a pattern is copied  *
 *   to a second block and back 64 times with System.arraycopy; at the  *
 *   end the two blocks are compared item by item.                      *
 *                                                                      *
 ************************************************************************/
public class BenchmarkMemoryCopy extends Benchmark {

  protected static final int SIZE = 16*1024*1024; // in ints
  protected static final int COPIES = 64;

  protected boolean ok;

  public int testNumber() {
    return 6;
  };

  /**
   * Returns true only when both arrays are equal after the copies.
   */
  protected static boolean copy(int len) {
    // Both arrays are alive together: 128MB of heap at SIZE.
    int a[] = new int[len];
    int b[] = new int[len];
    // Each item gets its own value, so an item landing at the wrong index shows in the final
    // compare.
    for (int i = 0; i<len; i++) a[i] = i;
    for (int i = 0; i<COPIES; i++) {
      System.arraycopy(a, 0, b, 0, len);
      // Each round makes two copies of 64MB, and 64 rounds move 8GB in all.
      System.arraycopy(b, 0, a, 0, len);
    }
    for (int i = 0; i<len; i++) if (a[i]!=b[i]) return false;
    return true;
  }

  protected void test() {
    ok = copy(SIZE);
  }

  public String testResult() {
    return "Memory copy: "+(ok?"OK":"failed")+", int["+(SIZE>>20)+"M], copies: "+COPIES;
  }
}
