// Stand-in for the map SDK's task state helper (not served): not started, running, done or failed.
package com.valrorio.meridian.internal.util;

public class RunningStatus {
    private boolean started;
    private boolean done;

    public RunningStatus() {
    }

    /** done=true starts the status as already finished. */
    public RunningStatus(boolean done) {
        this.started = done;
        this.done = done;
    }

    public void start() { started = true; done = false; }
    public void finish() { started = true; done = true; }
    public void error(Throwable t) { started = true; done = true; }
    public boolean isStarted() { return started; }
    public boolean isRunning() { return started && !done; }
    public boolean isDone() { return done; }
}
