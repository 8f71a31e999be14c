/*
 * A class with no fields or methods.
 */
package app.download;

public class EmptyPlaceholder {
}
