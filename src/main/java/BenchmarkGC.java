/**BenchmarkGC ************************************************************
 *                                                                      *
 * GARBAGE COLLECTOR                                                    *
 *   A long-lived complete binary tree of depth 20 is kept while        *
 *   short-lived complete binary trees of depths 4, 6, ..., 18 are      *
 *   built and dropped, 2^(20-depth) trees of each depth, so about as   *
 *   many nodes for every depth. At the end the long-lived tree must    *
 *   still hold all its 2^21-1 nodes.                                   *
 *                                                                      *
 ************************************************************************/
public class BenchmarkGC extends Benchmark {

  protected static final int LONG_LIVED_DEPTH = 20;
  protected static final int MIN_DEPTH = 4;
  protected static final int MAX_DEPTH = 18;

  protected static class Node {
    Node left, right;
  }

  protected long allocated;
  protected boolean ok;

  public int testNumber() {
    return 15;
  };

  /**
   * Builds a complete binary tree; depth 0 is a single node.
   */
  protected static Node build(int depth) {
    Node node = new Node();
    if (depth>0) {
      node.left = build(depth-1);
      node.right = build(depth-1);
    }
    return node;
  }

  protected static int count(Node root) {
    if (root==null) return 0;
    return 1+count(root.left)+count(root.right);
  }

  protected void test() {
    ok = false;
    Node longLived = build(LONG_LIVED_DEPTH);
    allocated = count(longLived);
    for (int depth = MIN_DEPTH; depth<=MAX_DEPTH; depth += 2) {
      // 2^(20-depth) trees of 2^(depth+1)-1 nodes each give about 2^21 nodes per depth, e.g. 65536
      // trees of 31 nodes at depth 4.
      for (int i = 1<<(LONG_LIVED_DEPTH-depth); i>0; i--) {
        // The tree is unreachable as soon as count returns.
        allocated += count(build(depth));
      }
    }
    // longLived stays reachable up to here. The full count 2^21-1 = 2097151 shows that no node was
    // lost during the churn.
    ok = (count(longLived)==(1<<(LONG_LIVED_DEPTH+1))-1);
  }

  public String testResult() {
    return "Garbage collector: nodes allocated: "+allocated+", "+(ok?"OK":"failed");
  }
}
