package com.dt.idobox.AfinalHttp;

/** The states of the box's background work. */
public abstract class AsyncTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }
}
