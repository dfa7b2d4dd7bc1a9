/**
* A compact set of integers stored as a bit mask.
* The mask grows on demand to cover the values set.
*/
public class BitMask{

	/**Bits of the set, bit 0 stands for min*/
	protected byte []mask;
	/**Minimal and maximal index+1*/
	protected int min, max;

	public BitMask(){
		empty();
	}

	public void set( int value, boolean flag ){
		if( flag ){
			assert_(value);
			// Bit k stands for value min+k; min is always a multiple of 8.
			value -= min;
			mask[value>>3] |= 1<<(value&7);
		}
		else if( value>=min && value<max ){
			value -= min;
			mask[value>>3] &= ~(1<<(value&7));
		}
	}

	public void on( int value ){
		assert_(value);
		value -= min;
		mask[value>>3] |= 1<<(value&7);
	}

	public void off( int value ){
		if( value>=min && value<max ){
			value -= min;
			mask[value>>3] &= ~(1<<(value&7));
		}
	}

	/**Grows the mask so that it covers the value*/
	public void assert_(int value){
		// The first value fixes min and max on a byte boundary, e.g. 13 gives min = max = 8.
		if( mask==null ) min=max=value&~7;
		if( value<min ){
			// Bytes are prepended for values below min: min = 8 and value 3 adds (8-3+7)>>3 = 1
			// byte, and min becomes 0.
			int add = min-value+7>>3;
			byte newMask[] = new byte[mask.length+add];
			System.arraycopy(mask,0,newMask,add,mask.length);
			mask = newMask;
			min -= add<<3;
		}
		else if( value>=max ){
			// A new length reaching value: min = 0 and value 20 gives (20+8)>>3 = 3 bytes, so max
			// = 24.
			int add = value-min+8>>3;
			byte newMask[] = new byte[add];
			if( mask!=null ) System.arraycopy(mask,0,newMask,0,mask.length);
			mask = newMask;
			max = min+(add<<3);
		}
	}

	/**
	 * There is no range check; the value must lie within min..max-1.
	 */
	public final void setUnsafe( int value, boolean flag ){
		value -= min;
		if( flag ) mask[value>>3] |= 1<<(value&7);
		else mask[value>>3] &= ~(1<<(value&7));
	}

	public void range( int from, int len, boolean flag ){
		if( flag ){
			assert_(from);
			// Asserting both ends makes the mask cover the whole run before the unchecked writes.
			assert_(from+len-1);
		}
		else{
			// For clearing, the run is clipped to min..max; a negative len then skips the loop.
			if( from<min ){ len-=min-from; from=min;}
			if( from+len>max ) len = max-from;
		}
		while( len-->0 ) setUnsafe(from++,flag);
	}

	public final boolean get( int value ){
		if( value>=min && value<max ){
			value -= min;
			return (mask[value>>3] & 1<<(value&7))!=0;
		}
		else return false;
	}

	public final boolean getUnsafe( int value ){
		value -= min;
		return (mask[value>>3] & 1<<(value&7))!=0;
	}

	public void empty() {
		mask = null;
		max = min = 0;
	}

	public int card(){
		if( mask==null ) return 0;
		int count=0, i, act;
		for( i=0; i<mask.length; )
			for( act=mask[i++]&0xff; act!=0; act>>>=1 )
			count += act&1;
		return count;
	}

}
