/**BenchmarkWaveletMemory ***************************************************
 *                                                                      *
 * WAVELET T-S TRANSFORM                                                *
 *   The benchmark tests the efficiency of the Wavelet Transform.       *
 *   An integer array is transformed in memory back and forth in        *
 *   several sizes.                                                     *
 *                                                                      *
 ************************************************************************/
public class BenchmarkWaveletMemory extends Benchmark {

  protected static final int WAVE_MAX_SIZE = 4*1024*1024;
  protected static final int WAVE_MIN_SIZE = 2*1024;
  protected static final int WAVE_ITER = 20;

  public int testNumber() {
    return 9;
  };

  /**
   * Splits the n0 values at s0 into evens at s1 and odds at d1, turns each pair into an integer
   * difference and a rounded-down midpoint, then adjusts the differences with neighbouring
   * midpoints; the shifts keep it exactly invertible, e.g. 5,8 gives d=3, s=6.
   */
  protected static void liftMemory(
    int n0, int a[], int s0, int s1, int d1)
  {
    int i;
    int n1=n0>>1;
    int ps0, ps1, pd1;
    for (ps0 = s0, ps1 = s1, pd1 = d1, i=0; i++<n1;) {
      a[ps1++] = a[ps0++];
      a[pd1++] = a[ps0++];
    }
    for (ps1 = s1, pd1 = d1, i=0; i++<n1;) {
      a[pd1]   -= a[ps1];
      a[ps1++] += a[pd1++]>>1;
    }
    ps1 = s1;
    pd1 = d1;
    // replicate the border values of the smooth part
    a[ps1+n1] = a[ps1+n1-1];
    a[ps1-1] = a[ps1];
    for (i=0; i++<n1;) {
      // Uses the guard cells at s1-1 and s1+n1 for the first and last midpoints; the +2 rounds the
      // quarter.
      a[pd1++] += (a[ps1-1]-a[ps1+1]+2)>>2;
      ps1 += 1;
    }
  }

  /**
   * Undoes liftMemory's steps in reverse order and interleaves the results back at s0, so d=3, s=6
   * returns 5,8.
   */
  protected static void unliftMemory(
    int n0, int a[], int s0, int s1, int d1)
  {
    int i;
    int n1=n0>>1;
    int ps0, ps1, pd1;
    ps1 = s1;
    pd1 = d1;
    // replicate the border values of the smooth part
    a[ps1+n1] = a[ps1+n1-1];
    a[ps1-1] = a[ps1];
    for (i=0; i++<n1;) {
      a[pd1++] -= (a[ps1-1]-a[ps1+1]+2)>>2;
      ps1 += 1;
    }
    for (ps1 = s1, pd1 = d1, i=0; i++<n1;) {
      a[ps1] -= a[pd1]>>1;
      a[pd1++] += a[ps1++];
    }	
    for (ps0 = s0, ps1 = s1, pd1 = d1, i=0; i++<n1;) {
      a[ps0++] = a[ps1++];
      a[ps0++] = a[pd1++];
    }
  }

  protected void test() { 
    int i;
    int a[] = new int[WAVE_MAX_SIZE+2];
    int total = WAVE_MAX_SIZE;
    int iter = WAVE_ITER;
    do {
      total >>= 1;
      // Lays out the input at 0..total-1, a guard cell at total, the midpoints, a second guard
      // cell, then the differences; at total 2M the last difference sits at index 4M+1, the
      // array's final slot.
      int s1 = 1+total;
      int d1 = s1+((total)>>1)+1;
      for (i = 0; i++<iter;) {
	liftMemory(total, a, 0, s1, d1);
	unliftMemory(total, a, 0, s1, d1);
      }
      // Doubles the repeats while total halves, keeping the work per pass roughly equal.
      iter += iter;
    } while (total>=WAVE_MIN_SIZE);
  }

  public String testResult() {
    return "Wavelet T-S transform: arr: 16MB-8KB, iter: 20-40960";
  }
}
