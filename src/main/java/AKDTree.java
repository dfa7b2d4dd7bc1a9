/**
 * Stores a set of integer (x, y) points as a disk-backed adaptive k-d tree. Its inner nodes and
 * leaf buckets are int blocks of an NBlockPool, reached as offsets into the pool's shared cache
 * array. A child reference is positive for an inner node number, negative for a bucket's block
 * number and zero for none. Lookups and insertions descend from the root, comparing one coordinate
 * with each node's divider. Inserting into a full bucket splits it at the mean of its more spread
 * axis and puts a new inner node in its place.
 */
public class AKDTree
{
  // node pool management
  static final protected int DEFAULT_POOL_SIZE = 64;
  static final protected int RECORDS_IN_BLOCK = 8;
  /**
   * Bucket layout: record count, bounding box, running sums of x, x², y and y² for choosing
   * splits, then two-int records from slot 10.
   */
  static final protected int BLOCK_USED = 0;
  static final protected int BLOCK_XMIN = 1;
  static final protected int BLOCK_XMAX = 2;
  static final protected int BLOCK_YMIN = 3;
  static final protected int BLOCK_YMAX = 4;
  static final protected int BLOCK_SUM_X = 5;
  static final protected int BLOCK_SUM_XX = 6;
  static final protected int BLOCK_SUM_Y = 7;
  static final protected int BLOCK_SUM_YY = 8;
  static final protected int BLOCK_RECORD_0 = 10;
  static final protected int RECORD_SIZE = 2;
  static final protected int RECORD_X = 0;
  static final protected int RECORD_Y = 1;
  // node structure
  static final protected int NODES_IN_BLOCK = 256;
  static final protected int NODE_SIZE = 4;
  /**
   * Node layout: flags, whose NODE_FLAG_X bit means the divider compares x and otherwise y, then
   * the divider, the left child and the right child.
   */
  static final protected int NODE_FLAGS = 0;
  static final protected int NODE_FLAG_X = 1;
  static final protected int NODE_DIV = 1;
  static final protected int NODE_LEFT = 2;
  static final protected int NODE_RIGHT = 3;
  static final protected int ROOT_NODE = 0;
  static final protected int NODE_NULL = 0;

  protected NBlockPool pool;
  protected int[] cache;
  protected int lastNode;
  /**
   * Axis and divider left by splitBucket for the next node that insertIntoBucket creates.
   */
  protected int splitFlags;
  protected int splitDiv;
  /**
   * Bucket reference handed to insertIntoBucket; on return it is the reference the parent should
   * hold.
   */
  protected int insertBucket;
  protected int innerNodes;
  protected int leafNodes;
  protected int hits;

  protected final int getNode( int node )
    {
      // Node 300, for example, is slot 44 of block 1, which at four ints per slot is offset 176 in
      // that block.
      return pool.getBlock( node/NODES_IN_BLOCK )+(node%NODES_IN_BLOCK)*NODE_SIZE;
    }

  protected final void changeNode( int node )
    {
      pool.changeBlock( node/NODES_IN_BLOCK );
    }

  protected final int getBucket( int bucket )
    {
      return pool.getBlock( -bucket );
    }

  protected int newBucket()
    {
      int block = pool.newBlock();
      pool.changeBlock( block );
      leafNodes++;
      return -block;
    }

  protected int newNode( int flags, int div, int left, int right )
    {
      // When the next number would open a new group of 256, a fresh pool block is taken and
      // numbering jumps to its first slot, since node blocks need not be consecutive; starting
      // from -1, the root's block is allocated the same way.
      if(((++lastNode)%NODES_IN_BLOCK)==0) lastNode = pool.newBlock()*NODES_IN_BLOCK;
      int n = getNode( lastNode );
      cache[n+NODE_FLAGS] = flags;
      cache[n+NODE_DIV] = div;
      cache[n+NODE_LEFT] = left;
      cache[n+NODE_RIGHT] = right;
      innerNodes++;
      return lastNode;
    }

  protected void findLastNode( int node )
    {
      if(node == NODE_NULL) return;
      if(node < 0)
        {
	  leafNodes++;
          return;
        }
      if(node > lastNode) lastNode = node;
      int n = getNode( node );
      innerNodes++;
      findLastNode( cache[n+NODE_LEFT] );
      findLastNode( cache[n+NODE_RIGHT] );
    }

  protected boolean searchNode( int node, int x, int y )
    {
      int n = getNode( node );
      if((cache[n+NODE_FLAGS]&NODE_FLAG_X)!=0)
        node = (x<cache[n+NODE_DIV])? cache[n+NODE_LEFT] : cache[n+NODE_RIGHT];
      else
        node = (y<cache[n+NODE_DIV])? cache[n+NODE_LEFT] : cache[n+NODE_RIGHT];
      if(node == NODE_NULL) return false;
      if(node>0) return searchNode( node, x, y );
      return searchBlock( -node, x, y );
    }

  protected boolean searchBlock( int block, int x, int y )
    {
      int b = pool.getBlock( block );
      int i;
      // A negative offset is taken as a missing block, so the point is reported absent.
      if((b<0) || ((i=cache[b+BLOCK_USED])<=0)) return false;
      int ptr = b+BLOCK_RECORD_0;
      while(i-- > 0)
        {
	  if((cache[ptr+RECORD_X]==x)&&(cache[ptr+RECORD_Y]==y)) return true;
	  ptr += RECORD_SIZE;
        }
      return false;
    }

  protected boolean insertNode( int node, int x, int y )
    {
      int n = getNode( node );
      // where is the cache index of the chosen child field, so it can be rewritten after the
      // bucket insertion.
      int where;
      if((cache[n+NODE_FLAGS]&NODE_FLAG_X)!=0)
	where = n+((x<cache[n+NODE_DIV])? NODE_LEFT : NODE_RIGHT);
      else
	where = n+((y<cache[n+NODE_DIV])? NODE_LEFT : NODE_RIGHT);
     int old = cache[where];
      if(old == NODE_NULL)
	{
	  old = cache[where] = newBucket();
	  changeNode( node );
        }
      if(old > 0) return insertNode( old, x, y );
      // insertIntoBucket reads and replaces insertBucket; after a split it holds the new inner
      // node that takes the old bucket's place, and the node is marked changed only if the
      // reference differs.
      insertBucket = old;
      boolean result = insertIntoBucket( x, y );
      if(old != (cache[where] = insertBucket)) changeNode( node );
      return result;
    }

  protected boolean insertIntoBucket( int x, int y )
    {
      int b = getBucket( insertBucket ); 
      if(b<0)
        {
	  insertBucket = newBucket();
	  b = getBucket( insertBucket );
        }
      int block = -insertBucket;
      int p = b+BLOCK_RECORD_0;
      int i = cache[b+BLOCK_USED];
      while(i-- > 0)
        {
	  if((cache[p+RECORD_X]==x)&&(cache[p+RECORD_Y]==y)) return false;
	  p += RECORD_SIZE;
        }
      // A bucket holding eight records splits, and splitBucket must run before newNode because it
      // sets splitFlags and splitDiv. The old bucket becomes the left child, the new one the
      // right, and the point is reinserted through the new node.
      if(cache[b+BLOCK_USED]==RECORDS_IN_BLOCK)
        {
          int block2 = splitBucket( b );
          pool.changeBlock( block );
          insertBucket = newNode( splitFlags, splitDiv, -block, block2 );
          changeNode( insertBucket );
	  // The nested insertNode overwrites insertBucket, so the new node number is restored for the
	  // caller to link in.
	  int oldBucket = insertBucket;
	  boolean result = insertNode( insertBucket, x, y );
	  insertBucket = oldBucket;
	  return result;
        }
      // The record goes at the old count; the first record sets the bounding box, later ones only
      // widen it.
      i = cache[b+BLOCK_USED]++;
      cache[b+BLOCK_RECORD_0+i*RECORD_SIZE+RECORD_X] = x;
      cache[b+BLOCK_RECORD_0+i*RECORD_SIZE+RECORD_Y] = y;
      if(i > 0)
        {
	  if(x < cache[b+BLOCK_XMIN]) cache[b+BLOCK_XMIN] = x;
	  if(x > cache[b+BLOCK_XMAX]) cache[b+BLOCK_XMAX] = x;
	  if(y < cache[b+BLOCK_YMIN]) cache[b+BLOCK_YMIN] = y;
	  if(y > cache[b+BLOCK_YMAX]) cache[b+BLOCK_YMAX] = y;
        }
      else
        {
	  cache[b+BLOCK_XMIN] = cache[b+BLOCK_XMAX] = x;
	  cache[b+BLOCK_YMIN] = cache[b+BLOCK_YMAX] = y;
        }
      cache[b+BLOCK_SUM_X] += x;
      cache[b+BLOCK_SUM_XX] += x*x;
      cache[b+BLOCK_SUM_Y] += y;
      cache[b+BLOCK_SUM_YY] += y*y;
      pool.changeBlock( block );
      return true;
    }

  protected int splitBucket( int b )
    {
      int bucket = newBucket();
      int nb = getBucket( bucket );
      int n = cache[b+BLOCK_USED];
      // n·Σx² − (Σx)² is n² times the variance, so the more spread axis wins and a tie picks y.
      // The divider is the mean rounded half up: x values 1 to 8 give (36+4)/8 = 5, moving 5 to 8
      // to the new bucket.
      if(n*cache[b+BLOCK_SUM_XX]-cache[b+BLOCK_SUM_X]*cache[b+BLOCK_SUM_X] >
         n*cache[b+BLOCK_SUM_YY]-cache[b+BLOCK_SUM_Y]*cache[b+BLOCK_SUM_Y])
        {
	  splitFlags = NODE_FLAG_X;
	  splitDiv = (cache[b+BLOCK_SUM_X]+(n>>1))/n;
        }
      else
        {
	  splitFlags = 0;
	  splitDiv = (cache[b+BLOCK_SUM_Y]+(n>>1))/n;
        }
      // Both boxes start inverted, with the minimum at the old maximum and the maximum at the old
      // minimum, so the first record placed in each sets real bounds.
      cache[nb+BLOCK_XMIN] = cache[b+BLOCK_XMAX];
      cache[nb+BLOCK_XMAX] = cache[b+BLOCK_XMIN];
      cache[nb+BLOCK_YMIN] = cache[b+BLOCK_YMAX];
      cache[nb+BLOCK_YMAX] = cache[b+BLOCK_YMIN];
      cache[b+BLOCK_XMIN] = cache[nb+BLOCK_XMIN];
      cache[b+BLOCK_XMAX] = cache[nb+BLOCK_XMAX];
      cache[b+BLOCK_YMIN] = cache[nb+BLOCK_YMIN];
      cache[b+BLOCK_YMAX] = cache[nb+BLOCK_YMAX];
      int p = b+BLOCK_RECORD_0;
      // jPtr and j track where kept records go; a copy is needed only after some record has moved,
      // when j lags behind i.
      int jPtr = p;
      int nbPtr = nb+BLOCK_RECORD_0;
      int j = 0;
      int i = 0;
      while(i < n)
        {
	  int x = cache[p+RECORD_X];
	  int y = cache[p+RECORD_Y];
          if(((splitFlags!=0)&&(x>=splitDiv))||((splitFlags==0)&&(y>=splitDiv)))
	    {
	      int xx;
	      int yy;
	      cache[b+BLOCK_SUM_X] -= x;
	      cache[b+BLOCK_SUM_XX] -= (xx=x*x);
	      cache[b+BLOCK_SUM_Y] -= y;
	      cache[b+BLOCK_SUM_YY] -= (yy=y*y);
	      cache[nb+BLOCK_SUM_X] += x;
	      cache[nb+BLOCK_SUM_XX] += xx;
	      cache[nb+BLOCK_SUM_Y] += y;
	      cache[nb+BLOCK_SUM_YY] += yy;
	      if(x < cache[nb+BLOCK_XMIN]) cache[nb+BLOCK_XMIN] = x;
	      if(x > cache[nb+BLOCK_XMAX]) cache[nb+BLOCK_XMAX] = x;
	      if(y < cache[nb+BLOCK_YMIN]) cache[nb+BLOCK_YMIN] = y;
	      if(y > cache[nb+BLOCK_YMAX]) cache[nb+BLOCK_YMAX] = y;
	      cache[b+BLOCK_USED]--;
	      cache[nb+BLOCK_USED]++;
	      System.arraycopy( cache, p, cache, nbPtr, RECORD_SIZE );
	      nbPtr += RECORD_SIZE;
            }
	  else
            {
	      if(j++<i)
	        System.arraycopy( cache, p, cache, jPtr, RECORD_SIZE );
	      jPtr += RECORD_SIZE;
	      if(x < cache[b+BLOCK_XMIN]) cache[b+BLOCK_XMIN] = x;
	      if(x > cache[b+BLOCK_XMAX]) cache[b+BLOCK_XMAX] = x;
	      if(y < cache[b+BLOCK_YMIN]) cache[b+BLOCK_YMIN] = y;
	      if(y > cache[b+BLOCK_YMAX]) cache[b+BLOCK_YMAX] = y;
            }
      i++;
      p += RECORD_SIZE;
    }
      pool.changeBlock( -bucket );
      return bucket;
    }

  public AKDTree( String fileName, int divX, int poolSize )
    {
      super();
      if(poolSize <= 0) poolSize = DEFAULT_POOL_SIZE;
      pool = new NBlockPool( fileName, poolSize );
      cache = pool.getCache();
      hits = 0;
      leafNodes = innerNodes = 0;
      // A missing block 0 means a new file: the root splits on x at divX, with an empty bucket on
      // each side.
      if(pool.getBlock( 0 )<0)
        {
          lastNode = -1;
          newNode( NODE_FLAG_X, divX, NODE_NULL, NODE_NULL );
	  int n = getNode( ROOT_NODE );
	  cache[n+NODE_LEFT] = newBucket();
	  cache[n+NODE_RIGHT] = newBucket();
	  changeNode( ROOT_NODE );
        }
      else
        {
	  lastNode = 0;
	  innerNodes = 1;
	  int n = getNode( ROOT_NODE );
	  findLastNode( cache[n+NODE_LEFT] );
	  findLastNode( cache[n+NODE_RIGHT] );
        }
    }

  public boolean search( int x, int y )
    {
      boolean result = searchNode( ROOT_NODE, x, y );
      if(result) hits++;
      return result;
    }

  public boolean insert( int x, int y )
    {
      boolean result = insertNode( ROOT_NODE, x, y );
      if(!result) hits++;
      return result;
    }

  public boolean remove( int x, int y )
    {
      return false;
    }

  public int findNearest( int x, int y, int n, int[] result )
    {
      return 0;
    }

  public void getStat( int[] stat )
    {
      // A null array, or one shorter than six, is left untouched.
      if((stat==null)||(stat.length<6)) return;
      stat[0] = pool.reads;
      stat[1] = pool.writes;
      stat[2] = pool.flushes;
      stat[3] = innerNodes;
      stat[4] = leafNodes;
      stat[5] = hits;
    }

  public void close()
    {
      pool.close();
    }
}
