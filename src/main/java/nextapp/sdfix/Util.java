/*
 * One static helper comparing two values that may be null; otherwise a's equals decides.
 */
package nextapp.sdfix;

public class Util {

  /**
   * Null-safe equality: two nulls are equal, and null equals nothing else.
   */
  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
