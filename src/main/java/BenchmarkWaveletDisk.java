/*
 * Generates uniform random doubles into a file, runs a one-level lifting wavelet transform from
 * that file into separate smooth and detail files, then inverts it back into the first file,
 * reading and writing each file sequentially through FileOfDouble. Each pass halves the number of
 * values and doubles the repetitions, and the three scratch files are closed and deleted at the
 * end.
 */
import java.io.File;

/**BenchmarkWaveletDisk ***************************************************
    *                                                                      *
    * WAVELET T-S TRANSFORM ON DISK                                        *
    *   The benchmark tests the efficiency of the Wavelet Transform.       *
    *   Double precision floats in [0, 1] interval are uniformly randomly  *
    *   generated and transformed using files on disk.                     *
    *                                                                      *
    ************************************************************************/
public class BenchmarkWaveletDisk extends Benchmark {

  protected static final int WAVE_MAX_SIZE = 16*1024*1024;
  protected static final int WAVE_MIN_SIZE = 128*1024;
  protected static final int WAVE_ITER = 1;

  protected static final String S0_FILE_NAME = "s0.bin";
  protected static final String S1_FILE_NAME = "s1.bin";
  protected static final String D1_FILE_NAME = "d1.bin";

  public int testNumber() {
    return 10;
  };

  /**
   * Reads n0 values from s0 as pairs, stores each pair's difference in d1 and its midpoint in s1,
   * and adds to each difference a quarter of the sum of its neighbouring midpoints; a difference
   * is written one pair late because it needs the next midpoint.
   */
  protected static void liftDisk(
    int n0, FileOfDouble s0, FileOfDouble s1, FileOfDouble d1)
  {
    int n1=n0>>1;
    s0.seek(0);
    s1.seek(0);
    d1.seek(0);
    double as1 = s0.get();
    double ad1 = s0.get()-as1;
    as1 += 0.5*ad1;
    double as0 = 0.0;
    double as2, ad2;
    // Runs n1-1 times, because the first pair was read before the loop.
    for (int i=1; i++<n1;) {
      as2 = s0.get();
      ad2 = s0.get()-as2;
      as2 += 0.5*ad2;

      ad1 += 0.25*(as2+as0);
      s1.put(as1);
      d1.put(ad1);
      as0 = as1; as1 = as2; ad1 = ad2;
    }
    // Past the last pair the missing neighbour midpoint counts as zero, just as as0 does before
    // the first pair.
    as2 = 0.0;
    ad1 += 0.25*(as2+as0);
    s1.put(as1);
    d1.put(ad1);
  }

  protected static void unliftDisk(
    int n0, FileOfDouble s0, FileOfDouble s1, FileOfDouble d1)
  {
    int n1=n0>>1;
    s0.seek(0);
    s1.seek(0);
    d1.seek(0);
    double as0 = 0.0;
    double as1 = s1.get();
    double ad1 = d1.get();
    double as2, ad2;
    for (int i=1; i++<n1;) {
      as2 = s1.get();
      ad2 = d1.get();

      ad1 -= 0.25*(as2+as0);
      // Removes the neighbour term and half the difference, giving back the pair's first value;
      // the second value is that plus the difference.
      double s1act = as1 - 0.5*ad1;
      ad1 += s1act;
      s0.put(s1act);
      s0.put(ad1);
      as0 = as1; as1 = as2; ad1 = ad2;
    }
    as2 = 0.0;
    ad1 -= 0.25*(as2+as0);
    as1 -= 0.5*ad1;
    ad1 += as1;
    s0.put(as1);
    s0.put(ad1);
  }

  protected void test() { 
    FileOfDouble s0 = new FileOfDouble(S0_FILE_NAME, true);
    FileOfDouble s1 = new FileOfDouble(S1_FILE_NAME, true);
    FileOfDouble d1 = new FileOfDouble(D1_FILE_NAME, true);

    int i;
    int total = WAVE_MAX_SIZE;
    int iter = WAVE_ITER;
    RandomJames rnd = new RandomJames();
    do {
      s0.rewrite();
      s1.rewrite();
      d1.rewrite();
      // Writes half of the previous count, so the passes use 8M, 4M and so on down to 128K values.
      i = total>>=1;
      do {
	s0.put(rnd.uniformNumber());
      } while (--i>0);
      for (i = 0; i++<iter;) {
	liftDisk(total, s0, s1, d1);
	unliftDisk(total, s0, s1, d1);
      }
      iter += iter;
    } while (total>=WAVE_MIN_SIZE);

    s0.close();
    s1.close();
    d1.close();

    try {
      File f = new File(S0_FILE_NAME);
      f.delete();
      f = new File(S1_FILE_NAME);
      f.delete();
      f = new File(D1_FILE_NAME);
      f.delete();
    } catch (SecurityException e) {}
  }

  public String testResult() {
    return "Wavelet T-S transform on disk: arr: 128MB-1MB, iter: 1-128";
  }
}
