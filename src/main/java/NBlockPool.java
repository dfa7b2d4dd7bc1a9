import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**NBlockPool holding blocks of integers cached in memory****
  *                                                           *
  *   Presents an abstraction of a vector of integers, which  *
  *   is represented in a file, with blocks cached in memory  *
  *   via a block pool.                                       *
  *                                                           *
  ************************************************************/
class NBlockPool {

  protected static final int N_BLOCK_SIZE = 1*1024; // in integers
  /**
   * One block is N_BLOCK_SIZE ints at 4 bytes each, so 4096 bytes on disk.
   */
  protected static final int BYTE_BLOCK_SIZE = 4*1024; // in bytes (internal)
  protected static final int IMPORTANT_PREFIX = 1*1024;
  protected static final int MIN_POOL_SIZE = 16; // minimal

  protected RandomAccessFile f; // storage file
  protected int pool[]; // pool of blocks
  /**
   * One shared block-sized byte buffer is used for every read and write, so calls must not
   * overlap.
   */
  protected byte fBuffer[]; // file buffer
  protected int size;
  /**
   * Pool slot b covers ints b*N_BLOCK_SIZE up to (b+1)*N_BLOCK_SIZE-1 of the pool.
   */
  protected int fetched[]; // file index of each pool buffer, or -1
  protected boolean[] changed; // flag for each block
   // which has to be flushed
  protected int accessed[]; // serial number of access
  protected int serial; // last serial
  protected int locked[]; // zero, if the entry could be flushed
  protected int used; // file length in blocks

  // statistics
  public int reads, writes, flushes;

  protected void syncBuffer(int b) {
    // if the buffer changed and positioned to file
    if ((fetched[b]>=0)&&(changed[b])) {
      int i,j,bound,bi;
      bi = b*N_BLOCK_SIZE;
      bound = bi + N_BLOCK_SIZE;
      i = bi; j = 0;
      while (i<bound) {
	// Ints are stored little-endian, low byte first.
	fBuffer[j++] = (byte)pool[i];
	fBuffer[j++] = (byte)(pool[i]>>8);
	fBuffer[j++] = (byte)(pool[i]>>16);
	fBuffer[j++] = (byte)(pool[i++]>>24);
      }
      try {
	// The int product limits file offsets to under 2GB.
	f.seek(fetched[b]*BYTE_BLOCK_SIZE);
	f.write(fBuffer);
	changed[b] = false;
      } catch (IOException e) {
	// A failed write is thrown, so the block stays changed and its slot is not freed.
	throw new UncheckedIOException(e);
      }
      writes++;
    }
  }

  protected int fetchBlock(int i) {
    int b,bound,bi,k,l;
    b = getFreeBuffer();
    bi = b*N_BLOCK_SIZE;
    try { // read the block into the buffer
      f.seek(i*BYTE_BLOCK_SIZE);
      f.read(fBuffer);
      bound = bi + N_BLOCK_SIZE;
      k = bi; l = 0;
      while (k<bound) {
	// The low three bytes are masked to undo sign extension; the top byte keeps the sign.
	pool[k++] = (fBuffer[l]&0xFF)
	  + ((fBuffer[l+1]<<8)&0xFF00)
	  + ((fBuffer[l+2]<<16)&0xFF0000)
	  + (fBuffer[l+3]<<24);
	l += 4;
      }
    } catch (IOException e) { // read failure
      // A read failure returns -1 while slot b stays free, since fetched[b] has not been set.
      return -1;
    }
    reads++;
    fetched[b] = i; changed[b] = false;
    accessed[b] = serial++; locked[b] = 0;
    return bi;
  }

  protected int releaseBuffer() {
    int b,oldest;
    int age; // maximal age of the oldest buffer

    /* Find the last recently used non-locked buffer */
    age = serial; oldest = -1;
    for (b = 0; b<size; b++) {
      // A free slot is taken at once, before any eviction.
      if (fetched[b]<0) return b; // unused (free)
      else if ((locked[b]==0)&&(accessed[b]<age)) {
	age = accessed[b]; oldest = b;
      }
    }
    // With every slot locked, -1 is returned and the caller must handle it.
    if (oldest<0) return -1;

    // synchronize the oldest buffer and deallocate it
    syncBuffer(oldest);
    fetched[oldest] = -1;
    flushes++;
    return oldest;
  }

  protected int getFreeBuffer() {
    /* Find free buffer */
    int b = 0;
    while ((b<size)&&(fetched[b]>=0)) b++;
    // find in the pool or release some for this
    if (b>=size) b = releaseBuffer();
    return b;
  }

  public NBlockPool(String fileName, int poolSize) {
    int i;
    try {
      f = new RandomAccessFile(fileName, "rw");
      // Pools smaller than MIN_POOL_SIZE are raised to 16 slots.
      i = (poolSize<MIN_POOL_SIZE)?MIN_POOL_SIZE:poolSize;
    } catch (FileNotFoundException e) {
      throw new UncheckedIOException(e);
    }
    size = i;
    pool = new int[size*N_BLOCK_SIZE];
    fetched = new int[size]; i=0;
    while (i<size) fetched[i++] = -1;
    changed = new boolean[size];
    accessed = new int[size]; serial = 0;
    locked = new int[size];
    // A partial trailing block is not counted in used.
    try { used = (int)(f.length()/BYTE_BLOCK_SIZE);
    } catch (IOException e) {}
    fBuffer = new byte[BYTE_BLOCK_SIZE];
    flushes = 0;
    writes = 0; reads = 0;
  }

  public int[] getCache() {
    return pool;
  }

  public int getBlock(int i) {
    int b;
    // Blocks at or beyond the file length are not read; they must be made with newBlock first.
    if (i>=used) return -1;
    // i within currently loaded buffer?
    for (b=0; b<size; b++) if (fetched[b]==i) {
      accessed[b] = serial++;
      // The returned value is an index into getCache(), not a slot number.
      return b*N_BLOCK_SIZE;
    }
    // Fetch the block into the free buffer
    return fetchBlock(i);
  }

  public void changeBlock(int i){
    int b;
    // Marking a block that is not cached does nothing, and its change is lost.
    for (b=0; b<size; b++) if (fetched[b]==i) {
      changed[b] = true;
      accessed[b] = serial++;
      return;
    }
    // do not sync
  }

  public int newBlock() {
    int i,b,bound,bi;

    b = getFreeBuffer();
    bi = b*N_BLOCK_SIZE;
    i = bi; bound = i + N_BLOCK_SIZE;
    while (i<bound) pool[i++] = 0;
    fetched[b] = used; changed[b] = true;
    accessed[b] = serial++; locked[b] = 0;
    // Writing the zeroed block at once makes the file grow, so later reads of block used succeed.
    syncBuffer(b);
    // Returns the new block's file index, not its pool offset.
    return used++;

  }

  public void sync() {
    for (int b=0; b<size; b++) syncBuffer(b);
  }

  public void close() {
    if (f!=null) {
      sync();
      try {
	f.close();
      } catch (IOException e) {}
      f = null;
    }
  }

}
