package de.elvinex.wiki.versioncontrol;

import java.util.Date;

/**
 * Counts whole days between two dates.
 */
public class DateCompare {

    /**
     * Positive when end lies after start; partial days are cut off, e.g. 36 hours give 1.
     */
    public long daysBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / (1000L * 60 * 60 * 24);
    }
}
