/*
 * Exposes a timeline's duration, state and source; only duration can be set.
 */
package unnamed;

public interface Timeline {
    long getDuration();

    TimelineState getState();

    TimelineSource getSource();

    void setDuration(long j);
}
