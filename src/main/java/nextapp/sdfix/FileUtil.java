package nextapp.sdfix;

public class FileUtil {

  /**
   * Normalize and return the provided path as an absolute file system path using the forward-slash as separator
   * in the typical manner used on UNIX.
   * 
   * This method does not access the underlying file system.
   * 
   * @param path The input path to normalize.
   * @param trailingSlash True to enforce a trailing slash, false to enforce no trailing slash, except for
   *  the case of the root directory.
   * @return The normalized path.
   */
  public static String normalizeAbsolutePath(String path, boolean trailingSlash) {
    // Examples: "" gives "/", "a/b" with trailingSlash true gives "/a/b/", and "/a/" with false
    // gives "/a". At most one slash is added or removed, and "." or doubled slashes are left as
    // they are.
    int len = path.length();
    if (len == 0) {
      return "/";
    }
    if (path.charAt(0) != '/') {
      path = "/" + path;
      len = path.length();
    } else if (len == 1) {
      return path;
    }
    if (path.charAt(len - 1) == '/') {
      if (!trailingSlash) {
        return path.substring(0, len - 1);
      }
    } else if (trailingSlash) {
      return path + "/";
    }
    return path;
  }

}
