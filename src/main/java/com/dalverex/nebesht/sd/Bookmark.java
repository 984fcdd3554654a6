/*
 * Immutable value holder for one bookmark: the constructor sets every final field once and each
 * getter returns the stored value. A changed bookmark, such as one with a new color, therefore has
 * to be read again as a new instance rather than edited here.
 */
package com.dalverex.nebesht.sd;

import android.text.Spannable;

/**
 * A row of the bookmarks table: a selection in a poem (name_id) of a poet (poet_id), with its
 * words and, in highlighted, those words with sel_word in bold.
 */
public class Bookmark {

    private final long id;
    private final long poetId;
    private final long nameId;
    private final int color;
    /**
     * Start and end of the selected range in the poem. Per the tests, the helper treats two
     * bookmarks as the same selection when poet, poem, this range, top order and selected word all
     * match.
     */
    private final int selStartPos;
    private final int selEndPos;
    private final String path;
    private final String title;
    private final String words;
    private final int topOrder;
    private final String selWord;
    /**
     * Holds the words with each occurrence of selWord marked by a bold span. Per the tests,
     * overlapping matches each get a span, e.g. "aa" in "aaa" gives 0-2 and 1-3, and a blank
     * selWord gives no span.
     */
    private final Spannable highlighted;

    public Bookmark(long id, long poetId, long nameId, int color, int selStartPos, int selEndPos,
                    String path, String title, String words, int topOrder, String selWord,
                    Spannable highlighted) {
        this.id = id;
        this.poetId = poetId;
        this.nameId = nameId;
        this.color = color;
        this.selStartPos = selStartPos;
        this.selEndPos = selEndPos;
        this.path = path;
        this.title = title;
        this.words = words;
        this.topOrder = topOrder;
        this.selWord = selWord;
        this.highlighted = highlighted;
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

    public int getColor() {
        return color;
    }

    public int getSelStartPos() {
        return selStartPos;
    }

    public int getSelEndPos() {
        return selEndPos;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getWords() {
        return words;
    }

    public int getTopOrder() {
        return topOrder;
    }

    public String getSelWord() {
        return selWord;
    }

    public Spannable getHighlighted() {
        return highlighted;
    }
}
