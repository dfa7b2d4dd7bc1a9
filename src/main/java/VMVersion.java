/**
 * The specification version of the running VM as a number: "1.3" gives 1.3, "17" gives 17.
 */
public class VMVersion {

  public static double version() {
    // A null property throws NullPointerException, and a non-numeric one throws
    // NumberFormatException.
    return Double.parseDouble(System.getProperty("java.specification.version"));
  }
}
