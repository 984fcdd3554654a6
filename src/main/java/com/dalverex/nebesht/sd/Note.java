/*
 * Mutable holder for one note: unlike the star and bookmark holders, every field has a setter, so
 * a loaded note can be changed in place.
 */
package com.dalverex.nebesht.sd;

/**
 * A row of the notes table: a note kept on a poem (name_id) of a poet (poet_id).
 */
public class Note {

    private long id;
    private String title;
    private String note;
    private long nameId;
    private long poetId;
    private int topOrder;

    /**
     * Per the tests, the helper builds one even when no row has the requested id: it carries that
     * id, an empty title and note, and poet 0. A non-null Note therefore does not prove the note
     * exists.
     */
    public Note(long id, String title, String note, long nameId, long poetId, int topOrder) {
        this.id = id;
        this.title = title;
        this.note = note;
        this.nameId = nameId;
        this.poetId = poetId;
        this.topOrder = topOrder;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getNameId() {
        return nameId;
    }

    public void setNameId(long nameId) {
        this.nameId = nameId;
    }

    public long getPoetId() {
        return poetId;
    }

    public void setPoetId(long poetId) {
        this.poetId = poetId;
    }

    public int getTopOrder() {
        return topOrder;
    }

    public void setTopOrder(int topOrder) {
        this.topOrder = topOrder;
    }
}
