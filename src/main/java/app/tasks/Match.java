package app.tasks;

/** Holds the process-text channel's handler; null until one is set. */
public final class Match {
    public Object processor;
}
