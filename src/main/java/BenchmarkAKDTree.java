/*
 * Times a disk-backed AKDTree whose file is deleted at the end. First, 50,000 uniformly random
 * points in a 10240 by 10240 square are inserted. Then a random walk from the centre takes steps
 * of up to ±512 per axis, inserting at about a third of its positions and searching at the rest.
 * The root divides x at 5120 and the pool holds 2048 blocks. The final statistics, kept in stat,
 * make up testResult.
 */
import java.io.File;

public class BenchmarkAKDTree extends Benchmark
{
  static final protected int TREE_INSERTIONS = 50000;
  static final protected int TREE_WALK = 100000;
  static final protected int TREE_OPERATIONS = TREE_INSERTIONS+TREE_WALK;
  static final protected int TREE_CACHE = 2048;
  static final protected int TREE_XMAX = 10240;
  static final protected int TREE_YMAX = 10240;
  static final protected int TREE_WALK_AMP = 1024;
  static final protected int TREE_XHALF = TREE_XMAX/2;
  static final protected String TREE_FILE = "akd-tree.bin";

  protected int[]                       stat = new int[6];

  public int testNumber()
    {
      return 11;
    }

  protected void test()
    {
      RandomJames rnd = new RandomJames();
      AKDTree tree = new AKDTree( TREE_FILE, TREE_XHALF, TREE_CACHE );
      int i = 0;
      // random insertions
      while(i++ < TREE_INSERTIONS)
        {
          int x = (int)(rnd.uniformNumber()*TREE_XMAX);
          int y = (int)(rnd.uniformNumber()*TREE_YMAX);
          tree.insert( x, y );
          // Progress is printed every 8192 operations, ending in a carriage return so the line is
          // overwritten.
          if((i&0x1FFF)==0)
	    {
              tree.getStat( stat );
              System.out.print( "Op: "+(i/1000)+"k, rd: "+stat[0]/1000+"k, wr: "+
                                stat[1]/1000+"k, fl: "+stat[2]/1000+"k, leaf: "+
				stat[4]+", hits: "+stat[5]+"\r" );
	    }
        }
      // guided insertion/search random walk
      double x = TREE_XMAX/2;
      double y = TREE_XMAX/2;
      while(i++ < TREE_OPERATIONS)
        {
	  double dx = rnd.uniformNumber()*TREE_WALK_AMP-(TREE_WALK_AMP/2);
	  double dy = rnd.uniformNumber()*TREE_WALK_AMP-(TREE_WALK_AMP/2);
	  // Positions wrap around the edges of the square.
	  if((x += dx)<1) x += TREE_XMAX;
	  if(x>=TREE_XMAX-1) x -= TREE_XMAX;
	  if((y += dy)<1) y += TREE_XMAX;
	  if(y>=TREE_XMAX-1) y -= TREE_XMAX;
	  if(rnd.uniformNumber() < (1.0/3))
	    tree.insert( (int)x, (int)y );
	  else
	    tree.search( (int)x, (int)y );
          if((i&0x1FFF)==0)
	    {
              tree.getStat( stat );
              System.out.print( "Op: "+(i/1000)+"k, rd: "+stat[0]/1000+"k, wr: "+
                                stat[1]/1000+"k, fl: "+stat[2]/1000+"k, leaf: "+
				stat[4]+", hits: "+stat[5]+"\r" );
	    }
        }
      // Statistics are read before close so testResult can report them after the tree is gone.
      tree.getStat( stat );
      tree.close();
      try
        {
          File f = new File( TREE_FILE );
          f.delete();
        } catch (SecurityException e) {}
    }

  public String testResult()
    {
      return "Adaptive K-D tree on disk: operations: "+TREE_OPERATIONS/1000+"k"+
	     "                \n"+
	     "Block reads: "+stat[0]/1000+"k, writes: "+stat[1]/1000+"k, "+
	     "flushes: "+stat[2]/1000+"k, leaf nodes: "+stat[4]+"\n"+
	     "hits: "+stat[5];
    }
}
