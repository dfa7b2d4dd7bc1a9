/**BenchmarkEratosthen ****************************************************
 *                                                                      *
 * SIEVE OF ERATOSTHENES                                                *
 *   The primes below 2^28 are counted by the sieve of Eratosthenes.    *
 *   Every number from 2 up is marked as a candidate, the multiples of  *
 *   each candidate p from p*p up are cleared, and what is left is      *
 *   counted. The candidates are kept one bit per number in a BitMask.  *
 *                                                                      *
 ************************************************************************/
public class BenchmarkEratosthen extends Benchmark {

  protected static final int LIMIT = 1<<28;

  protected int count;

  public int testNumber() {
    return 1;
  };

  /**
   * Returns the number of primes below limit.
   */
  protected int sieve(int limit) {
    BitMask mask = new BitMask();
    mask.range(2, limit-2, true);
    // Every composite below limit has a prime factor p with p*p<limit. For LIMIT = 2^28, p stays
    // below 2^14, so p*p cannot overflow.
    for (int p = 2; p*p<limit; p++) {
      if (mask.getUnsafe(p)) {
        // Smaller multiples of p have a smaller prime factor and are already cleared.
        for (int q = p*p; q<limit; q += p) mask.setUnsafe(q, false);
      }
    }
    return mask.card();
  }

  protected void test() {
    count = sieve(LIMIT);
  }

  public String testResult() {
    return "Sieve of Eratosthenes: primes below "+(LIMIT>>20)+"M: "+count;
  }
}
