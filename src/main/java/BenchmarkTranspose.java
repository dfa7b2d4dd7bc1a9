/**BenchmarkTranspose ***************************************************
 *                                                                      *
 * TRANSPOSE THE IMAGE                                                  *
 *   Square image in several sizes is transposed multiple times; the    *
 *   number of transpositions depends on the size. The image is         *
 *   addressed by two indexes with different access paths. The          *
 *   benchmark tests the VM speed with different memory addressing,     *
 *   data type and intermediate variable usage. There are two variants  *
 *   implemented - one byte per array item (alt), and four bytes        *
 *   packed into one int.                                               *
 *                                                                      *
 *   order 2: the size 4K                                               *
 *   order 3: the size 8K                                               *
 *                                                                      *
 ************************************************************************/
public class BenchmarkTranspose extends Benchmark {

  protected int order;

  public BenchmarkTranspose(int ord, boolean _alt) {
    // Orders outside 2..3 are clamped so size[order-2] and iter[order-2] stay in range.
    if (ord<2) ord = 2;
    if (ord>3) ord = 3;
    order = ord;
    alt = _alt;
  }
  
  // width and height
  protected static final int size[] = new int[] {
    4*1024, 8*1024
  };
  // number of transpositions
  protected static final int iter[] = new int[] { 
    48, 12
  };

  protected boolean alt;

  public int testNumber() {
    return order;
  };

  /**
   * Both arrays must be square and of equal size; dest[i][j] takes src[j][i].
   */
  protected static void transpose(byte dest[][], byte src[][]) {
    int height = dest.length;
    int width = dest[0].length;
    for (int i=0; i<height; i++) {
      for (int j=0; j<width; j++) {
	dest[i][j] = src[j][i];
      }
    }
  }

  /**
   * Each int packs four byte pixels, so a row of width ints holds 4*width pixels. The height must
   * be a multiple of 4, because four source rows are read per destination column.
   */
  protected static void transpose(int dest[][], int src[][]) {
    int height = dest.length;
    int width = dest[0].length;
    // Four destination rows i..i+3 come from one source int column srcJ; srcI steps four source
    // rows per destination int.
    for (int i=0, srcJ=0; i<height; i+=4, srcJ++) {
      for (int j=0, srcI=0; j<width; j++, srcI+=4) {
	int s0 = src[srcI][srcJ];
	int s1 = src[srcI+1][srcJ];
	int s2 = src[srcI+2][srcJ];
	int s3 = src[srcI+3][srcJ];
	// Byte k of destination row i+r is byte r of source row srcI+k, which transposes a 4x4 block
	// of bytes.
	dest[i][j] =
	  (s0&0xFF)+
	  ((s1&0xFF)<<8)+
	  ((s2&0xFF)<<16)+
	  ((s3&0xFF)<<24);
	dest[i+1][j] =
	  ((s0>>8)&0xFF)+
	  (((s1>>8)&0xFF)<<8)+
	  (((s2>>8)&0xFF)<<16)+
	  (((s3>>8)&0xFF)<<24);
	dest[i+2][j] =
	  ((s0>>16)&0xFF)+
	  (((s1>>16)&0xFF)<<8)+
	  (((s2>>16)&0xFF)<<16)+
	  (((s3>>16)&0xFF)<<24);
	dest[i+3][j] =
	  ((s0>>24)&0xFF)+
	  (((s1>>24)&0xFF)<<8)+
	  (((s2>>24)&0xFF)<<16)+
	  (((s3>>24)&0xFF)<<24);
      }
    }
  }

  protected void test() { 
    if (alt) {
      byte im1[][] = new byte[size[order-2]][size[order-2]];
      byte im2[][] = new byte[size[order-2]][size[order-2]];
      int i = 0; // loop counter
      // Each pass transposes twice, so im1 ends as it began; order 2 runs 48 passes on a 4K image.
      while (i++<iter[order-2]) {
	transpose(im2, im1);
	transpose(im1, im2);
      }
    } else {
      // Width in ints is size>>2; 4096 pixels become 1024 ints per row.
      int im1[][] = new int[size[order-2]][size[order-2]>>2];
      int im2[][] = new int[size[order-2]][size[order-2]>>2];
      int i = 0; // loop counter
      while (i++<iter[order-2]) {
	transpose(im2, im1);
	transpose(im1, im2);
      }
    }
    }

  public String testResult() {
    return "Transpose the ["+
      size[order-2]+","+size[order-2]+"] image";
  }
}
