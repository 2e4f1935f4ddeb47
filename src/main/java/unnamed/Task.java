/*
 * Combines Stateful and Listener into one type without adding members.
 */
package unnamed;

public interface Task extends Stateful, Listener {
}
