/**
 * Command-line entry point that runs one numbered benchmark and records its time. Arguments are
 * read left to right: -alt selects alternative variants, and -c takes a clock figure and an
 * optional CPU label. -t runs only the RandomJames self-test and exits, and any other argument is
 * a test number clamped to 1..15. A positive elapsed time is merged into the results file through
 * BenchResults, then the program pauses 12 seconds if the file changed and 8 otherwise.
 */
public class Bench
{
  static final protected int MAX_TEST_NUMBER = 15;
  static final protected int DEFAULT_TEST_NUMBER = 1;

  /**
   * Milliseconds to seconds with three decimals: 12345 gives 12.345 and 7 gives 0.007.
   */
  static protected String formatSec( long val )
    {
      return (Long.toString( val/1000 )+"."+Long.toString( (val/100)%10 )+
              Long.toString( (val/10)%10 )+Long.toString( val%10 ));
    }

  static protected long runTest( Benchmark b )
    {
      long elapsed = b.runTest();
      System.out.println( b.testResult()+", elapsed time: "+formatSec( elapsed )+
                          " sec" );
      return elapsed;
    }

  public static void main( String args[] )
    {
      System.out.println( "VUCAKO jBench ver 1.008c (c) 2001 "+
                          "bench.author@mail.example (OpenSource)" );
      int testNo = DEFAULT_TEST_NUMBER;
      boolean alt = false;
      int clock = 100;
      String cpu = "unknown";
      for(int argIndex=0; argIndex<args.length; argIndex++)
        {
	  if(args[argIndex].equals( "-alt" )) alt = true;
	  else
	  if(args[argIndex].equals( "-c" ))
	    {
	      // With no following argument -c is ignored; otherwise the next one is the clock and the
	      // one after that, if present, the CPU label, so "-c 500 3" reads 3 as a label, not a
	      // test.
	      if(argIndex+1 < args.length)
                {
		  argIndex++;
		  clock = Integer.parseInt( args[argIndex] );
		  if(argIndex+1 < args.length)
		    {
		      argIndex++;
		      cpu = args[argIndex];
		    }
                }
            }
	  else
	  if(args[argIndex].equals( "-t" ))
	    {
	      RandomJames rnd = new RandomJames();
	      System.out.println( "RandomJames pseudo-random generator test: "+
	                          (rnd.test()? "passed" : "failed") );
	      return;
	    }
	  else
	    {
	      // A non-numeric argument makes parseInt throw NumberFormatException and ends the run.
	      testNo = Integer.parseInt( args[argIndex] );
	      if(testNo < 1) testNo = 1;
	      else
	      if(testNo > MAX_TEST_NUMBER) testNo = MAX_TEST_NUMBER;
	    }
        }
      System.out.println( "Test #"+Integer.toString( testNo )+(alt? "(alt)" : "")+ 
                          " on \""+cpu+"\" ("+clock+"MHz):" );
      long elapsed = 0;
      switch(testNo)
        {
	  case 1:
	    {
	      elapsed = runTest( alt? new BenchmarkEratosthenAlt() : new BenchmarkEratosthen() );
	      break;
	    }
	  case 2:
	  case 3:
	    {
	      elapsed = runTest( new BenchmarkTranspose( testNo, alt ) );
	      break;
	    }
	  case 4:
	    {
	      elapsed = runTest( new BenchmarkArbitrage() );
	      break;
	    }
	  case 5:
	    {
	      elapsed = runTest( new BenchmarkNeedle() );
	      break;
	    }
	  case 6:
	    {
	      elapsed = runTest( new BenchmarkMemoryCopy() );
	      break;
	    }
	  case 7:
	    {
	      elapsed = runTest( new BenchmarkFormFactor() );
	      break;
	    }
	  case 8:
	    {
	      elapsed = runTest( alt? new BenchmarkMergeSortAlt() : new BenchmarkMergeSort() );
	      break;
	    }
	  case 9:
	    {
	      elapsed = runTest( new BenchmarkWaveletMemory() );
	      break;
	    }
	  case 10:
	    {
	      elapsed = runTest( new BenchmarkWaveletDisk() );
	      break;
	    }
	  case 11:
	    {
	      elapsed = runTest( new BenchmarkAKDTree() );
	      break;
	    }
	  case 12:
	  case 13:
	  case 14:
	    {
	      elapsed = runTest( new BenchmarkQuickSort( testNo ) );
	      break;
	    }
	  case 15:
	    {
	      elapsed = runTest( new BenchmarkGC() );
	      break;
	    }
	}
      boolean changed = false;
      // A run measured as 0 ms is not stored.
      if(elapsed > 0)
        {
          BenchResults res = new BenchResults( null );
          changed = res.addResult( testNo, clock, cpu, elapsed );
          res.close();
        }
      try
        {
          Thread.sleep( changed? 12000 : 8000 );
        }
         catch (InterruptedException e)
         {}
    }
}
