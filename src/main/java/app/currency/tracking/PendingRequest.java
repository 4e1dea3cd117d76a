package app.currency.tracking;

import app.tasks.QueuedTask;

/**
 * One entry of CurrencyTracker's request queue. A sequenceId of 0 marks a status request; a
 * positive value is the id handed out by enqueueWithSequence.
 */
final class PendingRequest {
    QueuedTask task;
    boolean immediate;
    int sequenceId;
}
