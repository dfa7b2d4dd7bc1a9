/**
 * Base class for timed tests: runTest returns the wall-clock milliseconds spent in the subclass's
 * test().
 */
abstract public class Benchmark
{
  public int testNumber()
    {
      return -1;
    }

  protected abstract void test();

  public long runTest()
    {
      long startTime = System.currentTimeMillis();
      test();
      long stopTime = System.currentTimeMillis();
      return stopTime-startTime;
    }

  public String testResult()
    {
      return null;
    }
}
