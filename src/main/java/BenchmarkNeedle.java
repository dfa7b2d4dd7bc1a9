/**BenchmarkNeedle ********************************************************
 *                                                                      *
 * BUFFON'S NEEDLE                                                      *
 *   Pi is estimated by dropping a needle of length 1 on a floor ruled  *
 *   with parallel lines 1 apart, 2^27 times. The direction of the      *
 *   needle comes from a random point of the unit quarter disc, so pi   *
 *   is not used to make the angle. The estimate is 2*drops/crossings.  *
 *                                                                      *
 ************************************************************************/
public class BenchmarkNeedle extends Benchmark {

  protected static final int DROPS = 1<<27;

  protected double pi;

  public int testNumber() {
    return 5;
  };

  protected static double estimatePi(int drops) {
    RandomJames rnd = new RandomJames();
    int crossings = 0;
    for (int i = 0; i<drops; i++) {
      // distance of the needle's centre to the nearest line
      double d = 0.5*rnd.uniformNumber();
      double u, v, r2;
      // Rejection keeps points inside the quarter disc, about pi/4 of the tries, so the angle is
      // uniform in [0, pi/2]. The origin is rejected because it has no direction.
      do {
        u = rnd.uniformNumber();
        v = rnd.uniformNumber();
        r2 = u*u+v*v;
      } while ((r2>1.0)||(r2==0.0));
      // the needle reaches half its length times the sine of its angle to the lines
      if (d<=0.5*v/Math.sqrt(r2)) crossings++;
    }
    // With needle length equal to the line spacing, a crossing has probability 2/pi. With no
    // crossings the result is Infinity.
    return 2.0*drops/crossings;
  }

  protected void test() {
    pi = estimatePi(DROPS);
  }

  public String testResult() {
    return "Buffon's needle: drops: "+(DROPS>>20)+"M, pi: "+pi;
  }
}
