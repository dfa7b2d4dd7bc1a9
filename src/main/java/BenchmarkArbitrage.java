/**BenchmarkArbitrage *****************************************************
 *                                                                      *
 * CURRENCY ARBITRAGE                                                   *
 *   A market of 1024 currencies is searched for arbitrage: a cycle of  *
 *   exchanges that ends with more of a currency than it began with.    *
 *   Each currency gets a random value; the rate from i to j is         *
 *   value[i]/value[j] times a random factor from [0.99, 1.01). The     *
 *   Floyd-Warshall closure of the best exchange products is computed,  *
 *   and a currency whose best round trip ends above 1 has a cycle.     *
 *                                                                      *
 ************************************************************************/
public class BenchmarkArbitrage extends Benchmark {

  protected static final int CURRENCIES = 1024;

  protected int found;

  public int testNumber() {
    return 4;
  };

  /**
   * Replaces rate[i][j] by the best product of rates on a path from i to j and returns the number
   * of currencies whose best round trip rate[i][i] ends above 1.
   */
  protected static int arbitrage(double rate[][]) {
    int n = rate.length;
    // k must stay the outermost loop: when k becomes the middle currency, every best path through
    // currencies 0..k-1 is already in the table. This is Floyd-Warshall with the largest product
    // in place of the smallest sum.
    for (int k = 0; k<n; k++) {
      double rk[] = rate[k];
      for (int i = 0; i<n; i++) {
        double ri[] = rate[i];
        double rik = ri[k];
        for (int j = 0; j<n; j++) {
          double r = rik*rk[j];
          if (r>ri[j]) ri[j] = r;
        }
      }
    }
    int cycles = 0;
    // Every currency on a gaining cycle counts, so one three-currency cycle gives 3.
    for (int i = 0; i<n; i++) if (rate[i][i]>1.0) cycles++;
    return cycles;
  }

  protected void test() {
    RandomJames rnd = new RandomJames();
    double value[] = new double[CURRENCIES];
    for (int i = 0; i<CURRENCIES; i++) value[i] = rnd.uniformNumber();
    double rate[][] = new double[CURRENCIES][CURRENCIES];
    for (int i = 0; i<CURRENCIES; i++) {
      for (int j = 0; j<CURRENCIES; j++) {
        // The diagonal 1.0 is the empty round trip, so rate[i][i] passes 1 only through a gaining
        // cycle. Around any cycle the values cancel and leave the product of the factors, e.g.
        // 1.005*0.998.
        rate[i][j] = (i==j)? 1.0 : value[i]/value[j]*(0.99+0.02*rnd.uniformNumber());
      }
    }
    found = arbitrage(rate);
  }

  public String testResult() {
    return "Currency arbitrage: currencies: "+CURRENCIES+", with arbitrage: "+found;
  }
}
