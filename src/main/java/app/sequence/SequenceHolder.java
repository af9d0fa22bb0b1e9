/*
 * Holds one sequence number. Being volatile, each write is visible to other threads, and 64-bit
 * reads and writes are atomic.
 */
package app.sequence;

public class SequenceHolder {
  public volatile long sequenceNumber;
}
