/*
 * Annotation with one required int priority, default CLASS retention.
 */
package unnamed;

public @interface Tagged {
  int priority();
}
