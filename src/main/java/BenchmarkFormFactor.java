/**BenchmarkFormFactor ****************************************************
 *                                                                      *
 * FORM FACTOR                                                          *
 *   The radiosity form factor between two parallel unit squares        *
 *   facing each other at distance 1 is integrated numerically: each    *
 *   square is divided into 128 x 128 cells and cos1*cos2/(pi*r*r) is   *
 *   summed over every pair of cell centres. The exact value is         *
 *   0.19982.                                                           *
 *                                                                      *
 ************************************************************************/
public class BenchmarkFormFactor extends Benchmark {

  protected static final int CELLS = 128; // per side
  protected static final double DISTANCE = 1.0;

  protected double formFactor;

  public int testNumber() {
    return 7;
  };

  /**
   * cells must be positive. At 0 the sum stays 0 and cellArea is infinite, so the result is NaN; a
   * negative value throws NegativeArraySizeException.
   */
  protected static double formFactor(int cells) {
    double centre[] = new double[cells];
    // Midpoint rule: for cells = 4 the centres are 0.125, 0.375, 0.625 and 0.875.
    for (int i = 0; i<cells; i++) centre[i] = (i+0.5)/cells;
    double dd = DISTANCE*DISTANCE;
    // With 128 cells per side the sum has 128^4 = 2^28 terms.
    double sum = 0.0;
    for (int x1 = 0; x1<cells; x1++) {
      for (int y1 = 0; y1<cells; y1++) {
        for (int x2 = 0; x2<cells; x2++) {
          double dx = centre[x1]-centre[x2];
          // dx does not depend on y2, so its share of r*r is computed once per x2.
          double dxx = dx*dx+dd;
          for (int y2 = 0; y2<cells; y2++) {
            double dy = centre[y1]-centre[y2];
            // r2 is at least DISTANCE^2, so no term divides by zero.
            double r2 = dxx+dy*dy;
            // for parallel squares both cosines are d/r
            sum += dd/(Math.PI*r2*r2);
          }
        }
      }
    }
    // each term counts a cell on both squares; the first square has the area 1
    double cellArea = 1.0/((double)cells*cells);
    return sum*cellArea*cellArea;
  }

  protected void test() {
    formFactor = formFactor(CELLS);
  }

  public String testResult() {
    return "Form factor: cells: "+CELLS+"x"+CELLS+", form factor: "+formFactor;
  }
}
