/*
 * The tests run the command-line entry point and one results file in a temporary folder. The
 * self-test run captures standard output into a buffer and restores it in a finally block, so a
 * failing run cannot leave System.out redirected for later tests. The results test calls addResult
 * step by step and reads the whole file back after each call.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line and the results file.
 */
public class BenchTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void generatorSelfTestPasses() {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      Bench.main(new String[] {"-t"});
    } finally {
      System.setOut(out);
    }
    assertTrue(buf.toString(), buf.toString().contains("generator test: passed"));
  }

  @Test(expected = NumberFormatException.class)
  public void wordInPlaceOfTestNumberThrows() {
    Bench.main(new String[] {"four"});
  }

  private static List<String> lines(File f) throws IOException {
    return Files.readAllLines(f.toPath());
  }

  @Test
  public void keepsBestTimePerTestClockAndCpu() throws IOException {
    File file = new File(tmp.getRoot(), "res.txt");
    File bak = new File(tmp.getRoot(), "res.txt.bak");
    BenchResults res = new BenchResults(file.getPath());

    // The first result for this key is accepted and written as one line; no backup exists yet
    // because there was no earlier file.
    assertTrue(res.addResult(3, 100, "cpu x", 500));
    assertEquals(Arrays.asList(" 3      500  100 cpu x"), lines(file));
    assertFalse(bak.exists());

    // A lower time of 400 replaces 500, and the file as it was before this write is kept as
    // res.txt.bak.
    assertTrue(res.addResult(3, 100, "cpu x", 400));
    assertEquals(Arrays.asList(" 3      400  100 cpu x"), lines(file));
    assertEquals(Arrays.asList(" 3      500  100 cpu x"), lines(bak));

    // 450 is slower than the stored 400, so it is refused and the file keeps 400.
    assertFalse(res.addResult(3, 100, "cpu x", 450));
    assertEquals(Arrays.asList(" 3      400  100 cpu x"), lines(file));

    // A different second argument (2400) or CPU string forms a separate key, so both results are
    // added as new lines beside the first.
    assertTrue(res.addResult(3, 2400, "cpu x", 12345));
    assertTrue(res.addResult(3, 100, "cpu y", 900));
    assertEquals(Arrays.asList(" 3      400  100 cpu x", " 3    12345 2400 cpu x",
                               " 3      900  100 cpu y"), lines(file));
  }
}
