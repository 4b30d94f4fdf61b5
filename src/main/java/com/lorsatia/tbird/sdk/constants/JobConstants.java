/*
 * Constants for the engine's scheduled job.
 */
package com.lorsatia.tbird.sdk.constants;

public final class JobConstants {
    /** Id of the engine's periodic job. */
    public static final int JOB_ID = 0x7B1D;

    private JobConstants() {
    }
}
