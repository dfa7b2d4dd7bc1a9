/**BenchmarkEratosthenAlt *************************************************
 *                                                                      *
 * SIEVE OF ERATOSTHENES, ONE BYTE PER NUMBER                           *
 *   The same sieve as BenchmarkEratosthen, with the candidates kept    *
 *   one boolean per number instead of one bit.                         *
 *                                                                      *
 ************************************************************************/
public class BenchmarkEratosthenAlt extends BenchmarkEratosthen {

  protected int sieve(int limit) {
    // Java zero-fills the array, so 0 and 1 stay false. A negative limit throws
    // NegativeArraySizeException; limit 0 or 1 returns 0.
    boolean candidate[] = new boolean[limit];
    for (int i = 2; i<limit; i++) candidate[i] = true;
    for (int p = 2; p*p<limit; p++) {
      if (candidate[p]) {
        for (int q = p*p; q<limit; q += p) candidate[q] = false;
      }
    }
    int n = 0;
    for (int i = 2; i<limit; i++) if (candidate[i]) n++;
    return n;
  }

  public String testResult() {
    return "Sieve of Eratosthenes, one byte per number: primes below "+(LIMIT>>20)+"M: "+count;
  }
}
