/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package nextapp.sdfix;

public class AppLink {
}
