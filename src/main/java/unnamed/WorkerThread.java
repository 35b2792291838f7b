/*
 * Declares a Thread subclass that adds no members of its own.
 */
package unnamed;

public class WorkerThread extends Thread {
}
