/**Universal pseudo-random generator*******************************
    *                                                              *
    *   The Marsaglia-Zaman universal generator as modified by     *
    *   F. James ("A review of pseudorandom number generators",    *
    *   1990): 97 lagged-Fibonacci values (lags 97 and 33,         *
    *   subtraction modulo 1) combined with an arithmetic          *
    *   sequence. Numbers are uniform in [0, 1).                   *
    *                                                              *
    ***************************************************************/
public class RandomJames {

  protected double u[] = new double[97];
  protected double c, cd, cm;
  protected int i97, j97;

  public RandomJames() {
    init();
  }

  /**
   * Seeds the lagged-Fibonacci table from the seeds ij = 1802 and kl = 9373.
   */
  protected void init() {
    // From ij = 1802 and kl = 9373 this gives i = 12, j = 34, k = 56 and l = 78.
    int i = (1802/177)%177+2;
    int j = 1802%177+2;
    int k = (9373/169)%178+1;
    int l = 9373%169;
    for (int ii = 0; ii<97; ii++) {
      double s = 0.0;
      double t = 0.5;
      // Each entry gets 24 random bits, so every u is a multiple of 2^-24 in [0, 1).
      for (int jj = 0; jj<24; jj++) {
        int m = (((i*j)%179)*k)%179;
        i = j; j = k; k = m;
        l = (53*l+1)%169;
        if ((l*m)%64>=32) s += t;
        t *= 0.5;
      }
      u[ii] = s;
    }
    // c, cd and cm are also multiples of 2^-24, so every step of uniformNumber is exact in double
    // and test can compare with ==.
    c = 362436.0/16777216.0;
    cd = 7654321.0/16777216.0;
    cm = 16777213.0/16777216.0;
    // The lags count down from the 97th and the 33rd value.
    i97 = 96;
    j97 = 32;
  }

  public double uniformNumber() {
    double uni = u[i97]-u[j97];
    if (uni<0.0) uni += 1.0;
    u[i97] = uni;
    // Both lags wrap from 0 to 96 and stay 64 apart modulo 97.
    if (--i97<0) i97 = 96;
    if (--j97<0) j97 = 96;
    c -= cd;
    if (c<0.0) c += cm;
    uni -= c;
    if (uni<0.0) uni += 1.0;
    return uni;
  }

  /**
   * The published check: from the seeds, after 20000 numbers the next six, times
   * 4096*4096, are the values below. The sequence goes on from where the check stops.
   */
  public boolean test() {
    final double expected[] = new double[] {
      6533892.0, 14220222.0, 7275067.0, 6172232.0, 8354498.0, 10633180.0
    };
    init();
    for (int i = 0; i<20000; i++) uniformNumber();
    boolean passed = true;
    for (int i = 0; i<expected.length; i++)
      if (uniformNumber()*4096.0*4096.0!=expected[i]) passed = false;
    return passed;
  }
}
