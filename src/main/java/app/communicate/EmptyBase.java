/*
 * Declares a public class with no members beyond the default constructor.
 */
package app.communicate;

public class EmptyBase {
}
