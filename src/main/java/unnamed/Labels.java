/*
 * Annotation type holding an array of strings, read through values().
 */
package unnamed;

public @interface Labels {
	String[] values();
}
