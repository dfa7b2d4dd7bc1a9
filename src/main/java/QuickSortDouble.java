/**Sorting of a sequence of double values**************************
    *                                                              *
    *   Quick sort: separate parts of the array are recursively    *
    *   sorted and short parts are reduced to simple selection     *
    *   sorts.                                                     *
    *                                                              *
    ***************************************************************/
public class QuickSortDouble {

  protected static final int QSMIN = 12;

  public static final void sort(
    double a[], int from, int len)
  {
    int to, i, j;
    double min, pivot, tmp;
    to = from+len;
    // Short parts use selection sort, each pass moving the minimum to the front.
    if (len<QSMIN) {
      while (len>1) {
	j = from;
	min = a[j];
	i = from+1;
	while (i<to) if (a[i]<min) { min = a[i]; j = i;
	} else i++;
	if (j!=from) { a[j] = a[from]; a[from] = min; }
	from++; len--;
      }
    } else {
      // The pivot is the mean of the end values, so it may match no element.
      pivot = 0.5*(a[from]+a[to-1]);
      i=from-1; j=to;
      do {
	while ((++i<to) && (a[i]<=pivot));
	while ((--j>=from) && (a[j]>=pivot));
	// Once the scans cross, a[from..j] is at most the pivot and a[i..to-1] is at least the pivot.
	if (j<i) {
	  // sort the shorter part first
	  if (j-from+1 < to-i) {
	    if (j>from) sort(a, from, j-from+1);
	    sort(a, i, to-i);
	  } else {
	    if (to-i>1) sort(a, i, to-i);
	    sort(a, from, j-from+1);
	  }
	  return;
	} else {
	  tmp = a[i]; a[i] = a[j]; a[j] = tmp;
	}
      } while (true);
    }
  }
  
}
