/*
 * Immutable holder for one starred poem: all fields are final and set once by the constructor.
 */
package com.dalverex.nebesht.sd;

/**
 * A row of the stars table: a starred poem (name_id) of a poet (poet_id).
 */
public class Star {

    private final long id;
    private final long poetId;
    private final long nameId;
    private final String path;
    private final String title;
    private final int topOrder;

    /**
     * Per the tests, the helper's insert allows duplicates, so starring the same poem twice yields
     * two rows with distinct ids.
     */
    public Star(long id, long poetId, long nameId, String path, String title, int topOrder) {
        this.id = id;
        this.poetId = poetId;
        this.nameId = nameId;
        this.path = path;
        this.title = title;
        this.topOrder = topOrder;
    }

    public long getId() {
        return id;
    }

    public long getPoetId() {
        return poetId;
    }

    public long getNameId() {
        return nameId;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getTopOrder() {
        return topOrder;
    }
}
