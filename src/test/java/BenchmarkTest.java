/*
 * Each test runs one kernel on a small input and checks it against a known answer, a reference
 * sort, or its own inverse. The disk-backed tests keep their files in a temporary folder that
 * JUnit removes afterwards. The KD-tree tests close the tree and open the same file again, so they
 * check what survives on disk and not only what is held in memory.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The kernels of the benchmarks, each on a small input.
 */
public class BenchmarkTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void sieveCountsPrimesBelow100() {
    // sieve(100) marks only multiples of p = 2 to 9, because 10*10 is not below 100.
    assertEquals(25, new BenchmarkEratosthen().sieve(100));
    assertEquals(25, new BenchmarkEratosthenAlt().sieve(100));
  }

  @Test
  public void transposeKernelsTransposeSquareImage() {
    // Each value i*16+j is at most 119, so every byte is distinct and non-negative. The packed
    // form keeps byte j in bits (j&3)*8 of int j>>2.
    int n = 8;
    byte b[][] = new byte[n][n];
    int packed[][] = new int[n][n>>2];
    for (int i = 0; i<n; i++) {
      for (int j = 0; j<n; j++) {
        b[i][j] = (byte)(i*16+j);
        packed[i][j>>2] |= (b[i][j]&0xFF)<<((j&3)*8);
      }
    }
    byte bt[][] = new byte[n][n];
    int pt[][] = new int[n][n>>2];
    BenchmarkTranspose.transpose(bt, b);
    BenchmarkTranspose.transpose(pt, packed);
    for (int i = 0; i<n; i++) {
      for (int j = 0; j<n; j++) {
        assertEquals(b[j][i], bt[i][j]);
        // Shifting the packed int and casting to byte extracts the lane that should hold the
        // transposed pixel.
        assertEquals(b[j][i], (byte)(pt[i][j>>2]>>((j&3)*8)));
      }
    }
  }

  @Test
  public void arbitrageFoundOnlyInProfitableCycle() {
    // Going around 0→1→2→0 multiplies 0.9*0.9*1.3 = 1.053, which is above 1, so all three
    // currencies on the cycle have a profitable round trip. Any back-and-forth pair multiplies to
    // 0.99, and the reverse cycle gives about 0.97.
    double f = 0.99;
    double cycle[][] = {
      {1.0, 0.9, f/1.3},
      {f/0.9, 1.0, 0.9},
      {1.3, f/0.9, 1.0}
    };
    assertEquals(3, BenchmarkArbitrage.arbitrage(cycle));
    double value[] = {1.0, 2.5, 0.3, 7.0};
    double fair[][] = new double[4][4];
    // The values cancel on any cycle, so a cycle of length L multiplies to 0.999^L, which is below
    // 1; no currency may be reported.
    for (int i = 0; i<4; i++)
      for (int j = 0; j<4; j++) fair[i][j] = (i==j)? 1.0 : value[i]/value[j]*0.999;
    assertEquals(0, BenchmarkArbitrage.arbitrage(fair));
  }

  @Test
  public void needleEstimatesPi() {
    // 2^20 drops, far fewer than the benchmark uses, must land within 0.01 of pi.
    assertEquals(Math.PI, BenchmarkNeedle.estimatePi(1<<20), 0.01);
  }

  @Test
  public void memoryCopyEndsOk() {
    assertTrue(BenchmarkMemoryCopy.copy(1000));
  }

  @Test
  public void formFactorOfParallelSquares() {
    // 16 cells per side is much coarser than the benchmark's 128, yet the result must still be
    // within 0.001 of the exact 0.19982.
    assertEquals(0.19982, BenchmarkFormFactor.formFactor(16), 0.001);
  }

  @Test
  public void mergeSortsSortArraysWithRepeats() {
    RandomJames rnd = new RandomJames();
    double a[] = new double[300];
    // The values are whole numbers from 0 to 99, so 300 entries must repeat, and both merge sorts
    // must match Arrays.sort exactly.
    for (int i = 0; i<a.length; i++) a[i] = (int)(rnd.uniformNumber()*100);
    double expected[] = a.clone();
    Arrays.sort(expected);
    double top[] = a.clone();
    new BenchmarkMergeSort().sort(top);
    assertArrayEquals(expected, top, 0.0);
    double bottom[] = a.clone();
    new BenchmarkMergeSortAlt().sort(bottom);
    assertArrayEquals(expected, bottom, 0.0);
  }

  @Test
  public void quickSortSortsRandomDoublesWithRepeats() {
    RandomJames rnd = new RandomJames();
    double a[] = new double[5000];
    // Every third entry is 0.5, so the sort must handle a large block of equal keys.
    for (int i = 0; i<a.length; i++) a[i] = (i%3==0)? 0.5 : rnd.uniformNumber();
    double expected[] = a.clone();
    Arrays.sort(expected);
    QuickSortDouble.sort(a, 0, a.length);
    assertArrayEquals(expected, a, 0.0);
  }

  @Test
  public void memoryWaveletUnliftRestoresInput() {
    int n0 = 64;
    // The array holds 2*64+2 = 130 ints. The offsets passed below are 0, s1 = 65 and 65+32+1 = 98,
    // and only the first 64 entries are compared after the lift and unlift.
    int a[] = new int[2*n0+2];
    RandomJames rnd = new RandomJames();
    for (int i = 0; i<n0; i++) a[i] = (int)(rnd.uniformNumber()*2000)-1000;
    int input[] = Arrays.copyOf(a, n0);
    int s1 = n0+1;
    BenchmarkWaveletMemory.liftMemory(n0, a, 0, s1, s1+(n0>>1)+1);
    BenchmarkWaveletMemory.unliftMemory(n0, a, 0, s1, s1+(n0>>1)+1);
    assertArrayEquals(input, Arrays.copyOf(a, n0));
  }

  @Test
  public void diskWaveletUnliftRestoresInput() {
    // More doubles than one FileOfDouble buffer holds, so buffers are written and read back.
    int n0 = 10000;
    FileOfDouble s0 = new FileOfDouble(new File(tmp.getRoot(), "s0").getPath(), true);
    FileOfDouble s1 = new FileOfDouble(new File(tmp.getRoot(), "s1").getPath(), true);
    FileOfDouble d1 = new FileOfDouble(new File(tmp.getRoot(), "d1").getPath(), true);
    // Each file is rewritten before the first put.
    s0.rewrite();
    s1.rewrite();
    d1.rewrite();
    RandomJames rnd = new RandomJames();
    double input[] = new double[n0];
    for (int i = 0; i<n0; i++) s0.put(input[i] = rnd.uniformNumber());
    BenchmarkWaveletDisk.liftDisk(n0, s0, s1, d1);
    BenchmarkWaveletDisk.unliftDisk(n0, s0, s1, d1);
    // s0 is read again from the start, and each double must come back within 1e-12 of the input.
    s0.seek(0);
    for (int i = 0; i<n0; i++) assertEquals(input[i], s0.get(), 1e-12);
    s0.close();
    s1.close();
    d1.close();
  }

  @Test
  public void garbageCollectorTreeHasAllNodes() {
    assertEquals((1<<6)-1, BenchmarkGC.count(BenchmarkGC.build(5)));
  }

  @Test
  public void kdTreeOnDiskFindsInsertedPoints() {
    String file = new File(tmp.getRoot(), "tree.bin").getPath();
    // The smallest pool holds 16 blocks, far fewer than the buckets, so blocks are evicted.
    AKDTree tree = new AKDTree(file, 5000, 1);
    RandomJames rnd = new RandomJames();
    Set<Long> points = new HashSet<Long>();
    int xs[] = new int[2000];
    int ys[] = new int[2000];
    for (int i = 0; i<xs.length; i++) {
      xs[i] = (int)(rnd.uniformNumber()*10000);
      ys[i] = (int)(rnd.uniformNumber()*10000);
      // The key x*100000+y is unique because y is below 10000. HashSet.add returns false on a
      // repeat, so insert must return false exactly for a point it already holds.
      assertEquals(points.add(xs[i]*100000L+ys[i]), tree.insert(xs[i], ys[i]));
    }
    for (int i = 0; i<xs.length; i++) assertTrue(tree.search(xs[i], ys[i]));
    for (int i = 0; i<200; i++) {
      int x = (int)(rnd.uniformNumber()*10000);
      int y = (int)(rnd.uniformNumber()*10000);
      // A search for a random point must agree with the set, finding it only if it was inserted.
      assertEquals(points.contains(x*100000L+y), tree.search(x, y));
    }
    assertFalse(tree.insert(xs[0], ys[0]));
    int stat[] = new int[6];
    tree.getStat(stat);
    assertTrue(stat[2]>0);
    tree.close();
    // Reopening the closed file with the same arguments must still find every inserted point.
    tree = new AKDTree(file, 5000, 1);
    for (int i = 0; i<xs.length; i++) assertTrue(tree.search(xs[i], ys[i]));
    tree.close();
  }

  @Test
  public void kdTreeReopenedBeforeAnySplitKeepsItsRoot() {
    String file = new File(tmp.getRoot(), "small.bin").getPath();
    AKDTree tree = new AKDTree(file, 50, 1);
    tree.insert(10, 20);
    tree.insert(70, 5);
    tree.close();
    tree = new AKDTree(file, 50, 1);
    assertTrue(tree.search(10, 20));
    assertTrue(tree.search(70, 5));
    // (70, 20) mixes the coordinates of the two points and must not be found.
    assertFalse(tree.search(70, 20));
    tree.close();
  }

  @Test
  public void kdTreeOnFullDiskReportsFailedWrite() {
    // Every write to /dev/full fails as on a full disk.
    assumeTrue(new File("/dev/full").canWrite());
    try {
      // Building the tree on a file where every write fails must throw UncheckedIOException;
      // reaching fail means the error went unreported.
      new AKDTree("/dev/full", 50, 1);
      fail("failed write not reported");
    } catch (UncheckedIOException e) {
    }
  }
}
