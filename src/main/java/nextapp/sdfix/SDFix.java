/*
 * Holds the class name used as the tag for log output.
 */
package nextapp.sdfix;

public class SDFix {
    public static final String LOG_TAG = SDFix.class.getName();
}
