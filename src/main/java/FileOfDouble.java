import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**Class FileOfDouble implementing a binary file of doubles
    *                                                          *
    *   The class represent the abstract data type,            *
    *   which is a binary file composed of the type double.    *
    *   Methods of the class correspond to type Pascal file of *
    *   Double and can open and reopen the file (readWrite)    *
    *   read or write.                                         *
    *                                                          *
    ***********************************************************/
public class FileOfDouble {

  protected static final int FILE_BUFFER = 2*1024; // in doubles

  protected RandomAccessFile f; // the file
  protected String fileName; // the file name
  protected boolean readWrite; // current state
  protected byte buffer[]; // FILE_BUFFER doubles
  /**
   * Positions count doubles; byte offsets are the position shifted left by 3.
   */
  protected int fPos; // file position of buffer[0]
  protected int used; // number of bytes used in the buffer
  protected int ptr; // position in the buffer
  protected boolean changed; // flag: buffer changed

  protected void flushBuffer() {
    if (changed) { // write back
      try {
	// The long cast keeps byte offsets beyond 2GB from overflowing.
	f.seek(((long)fPos)<<3);
	f.write(buffer, 0, used);
      } catch (IOException e) {}
      changed = false;
    }
  }

  protected void readBuffer() {
    flushBuffer();
    // The buffer moves on by ptr doubles, so the next read starts at the current position.
    fPos += ptr;
    try {
      f.seek(((long)fPos)<<3);
      used = f.read(buffer);
    } catch (IOException e) {
      // A failed read, or read returning -1 at end of file, leaves used below 8, and get then
      // reports end of file.
      used = 0;
    }
    ptr = 0;
  }

  public FileOfDouble(String fn, boolean rw) {
    readWrite = rw; // r or rw
    fileName = fn;
    try {
      f = new RandomAccessFile(fileName, readWrite?"rw":"r");
    } catch (FileNotFoundException e) {
      f = null;
    }
    buffer = new byte[FILE_BUFFER<<3];
    fPos = 0; ptr = 0; used = 0;
    changed = false;
  }

  public void rewrite() { 
    try {
      f.seek(0L);
      if (readWrite) {
	// setLength is used where available; otherwise the file is deleted and opened again.
	if (VMVersion.version()>=1.3) {
	  f.setLength(0L);
	} else {
	  // set length to zero by deleting and reopening the file
	  f.close();
	  File ff = new File(fileName);
	  ff.delete();
	  f = new RandomAccessFile(fileName, "rw");
	}
      }
    } catch (IOException e) {}
    fPos = 0; ptr = 0; used = 0;
    changed = false;
  }

  public void seek(int pos) {
    // Rounding used up to whole doubles counts a partly filled last slot as loaded.
    if ((pos>=fPos)&&(pos<fPos+((used+(1<<3)-1)>>3))) {
      // pos within currently loaded buffer occupation
      ptr = pos-fPos;
    } else {
      flushBuffer();
      // A seek outside the buffer only records the position; the data is read lazily by get.
      fPos = pos; ptr = 0; used = 0;
    }
  }

  public int tell() {
    return fPos+ptr;
  }

  public void put(double d) { 
    if (!readWrite) return;
    // A full buffer is written out and the window moves forward by FILE_BUFFER doubles.
    if (ptr==FILE_BUFFER) { // buffer full
      flushBuffer();
      fPos += FILE_BUFFER; ptr = 0; used = 0;
    }
    long dLong = Double.doubleToLongBits(d);
    int bPtr = ptr++ << 3;
    // Bytes are written low first, which is little-endian, the reverse of
    // RandomAccessFile.writeDouble.
    buffer[bPtr++] = (byte)dLong; dLong>>=8;
    buffer[bPtr++] = (byte)dLong; dLong>>=8;
    buffer[bPtr++] = (byte)dLong; dLong>>=8;
    buffer[bPtr++] = (byte)dLong; dLong>>=8;
    buffer[bPtr++] = (byte)dLong; dLong>>=8;
    buffer[bPtr++] = (byte)dLong; dLong>>=8;
    buffer[bPtr++] = (byte)dLong; dLong>>=8;
    buffer[bPtr] = (byte)dLong;
    if (ptr<<3>used) used = ptr<<3;
    changed = true;
  }

  public double get() {
    if (((ptr<<3)+(1<<3))>used) readBuffer();
    // At end of file -1.0 is returned; callers cannot tell it apart from a stored -1.0.
    if (used<(1<<3)) return -1.0; // end of file
    long dLong;
    // assemble the little-endian bytes
    int bPtr = ptr++ << 3;
    dLong = ((long)buffer[bPtr])&0xFFL;
    dLong += ((long)buffer[1+bPtr]<<8)&0xFF00L;
    dLong += ((long)buffer[2+bPtr]<<16)&0xFF0000L;
    dLong += ((long)buffer[3+bPtr]<<24)&0xFF000000L;
    dLong += ((long)buffer[4+bPtr]<<32)&0xFF00000000L;
    dLong += ((long)buffer[5+bPtr]<<40)&0xFF0000000000L;
    dLong += ((long)buffer[6+bPtr]<<48)&0xFF000000000000L;
    // The top byte needs no mask, since its sign bits shift out of the long.
    dLong += ((long)buffer[7+bPtr]<<56);
    return Double.longBitsToDouble(dLong);
  }

  public void close() {
    if (f!=null) {
      flushBuffer();
      try {
	f.close();
      } catch (IOException e) {}
      f = null;
    }
    ptr = 0; used = 0; fPos = 0;
  }

}
