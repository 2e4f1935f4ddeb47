/*
 * A single method for letting go of held resources; what is freed is up to each implementer.
 */
package unnamed;

/**
 * Something that can drop the resources it holds.
 */
interface Releasable {
   void release();
}
