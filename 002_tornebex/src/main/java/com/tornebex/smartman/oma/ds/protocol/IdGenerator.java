/*
 * Hands out consecutive Long ids from a settable starting value; next() advances and returns the
 * new id, current() repeats the last one, and reset() rewinds to the start.
 */
package com.tornebex.smartman.oma.ds.protocol;

public class IdGenerator {
    private Long nextId;
    private Long initialId;

    public IdGenerator() {
        this(0);
    }

    public IdGenerator(long initialId) {
        this.initialId = initialId;
        reset();
    }

    public Long next() {
        nextId++;
        return nextId;
    }

    public Long current() {
        return nextId;
    }

    public void reset() {
        // Storing initialId - 1 makes the first next() return initialId itself, e.g. 0 for the
        // default constructor, and current() before any next() returns -1 in that case.
        nextId = initialId - 1;
    }
    
    public void setInitialId(long id) {
        this.initialId = id;
        reset();
    }
}
