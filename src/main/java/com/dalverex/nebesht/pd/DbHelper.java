/*
 * Keeps a user's stars, notes and bookmarks in a local SQLite database through SQLiteOpenHelper.
 * It creates three tables, each indexed on poet_id and name_id, and upgrades older schemas one
 * version at a time. Every data method opens its own database handle, runs one query or write, and
 * closes the cursor and handle in a finally block, so no connection is held between calls. Note
 * and bookmark inserts and updates first run a lookup and return -1 instead of writing a
 * duplicate, and deletes end with a VACUUM. Bookmark reads also build a Spannable of the stored
 * words with the stored selected word in bold.
 */
package com.dalverex.nebesht.pd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.dalverex.nebesht.sd.Bookmark;
import com.dalverex.nebesht.sd.Note;
import com.dalverex.nebesht.sd.Star;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "user.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which needs a matching case for
     * the new value. onCreate must build the final schema directly, because a fresh install never
     * passes through onUpgrade.
     */
    public static final int VERSION = 3;

    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_NOTES = "notes";
    public static final String TABLE_STARS = "stars";

    private final Context context;

    /**
     * Rebuilds the database file so space freed by deletes is given back. It uses its own writable
     * handle and runs only after the caller has closed the handle it deleted with, since SQLite
     * refuses VACUUM inside an open transaction.
     */
    private void vacuum() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("VACUUM");
        } finally {
            db.close();
        }
    }

    /**
     * Returns the id of the first note whose title matches exactly, or 0 when there is none.
     * AUTOINCREMENT ids start at 1, so 0 never names a real row.
     */
    private long findNoteIdByTitle(String title) {
        String query = "SELECT id FROM " + TABLE_NOTES + " WHERE title = ?;";
        // String.valueOf turns a null title into the text "null", so a null title is compared with
        // that literal text, not with SQL NULL.
        String[] args = new String[]{String.valueOf(title)};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        long id = 0;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return id;
    }

    // Marks every occurrence of selWord inside words in bold.
    private Spannable buildHighlighted(String words, String selWord) {
        // Words made only of spaces also give an empty result, for example "  " becomes "".
        if (words == null || words.trim().isEmpty())
            return new SpannableStringBuilder("");
        // A blank selected word leaves the words unchanged, with no spans.
        if (selWord == null || selWord.trim().isEmpty())
            return new SpannableStringBuilder(words);
        SpannableStringBuilder res = new SpannableStringBuilder(words);
        // This first search only primes index. If selWord is absent it stays -1 and the loop body
        // never runs.
        int index = words.indexOf(selWord);
        // Each new search starts one character past the last match, so overlapping matches are all
        // marked. For words "aaa" and selWord "aa", spans cover 0–2 and 1–3. Matching is
        // case-sensitive.
        for (int i = 0; i < words.length() && index != -1; i = index + 1) {
            index = words.indexOf(selWord, i);
            if (index == -1)
                break;
            // EXCLUSIVE_EXCLUSIVE keeps the bold from spreading over text inserted at either edge
            // of a match.
            res.setSpan(new StyleSpan(Typeface.BOLD), index, index
                    + selWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    /**
     * The database file is not opened here. SQLiteOpenHelper opens it, and runs onCreate or
     * onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version-3 schema in one pass, including top_order on every table and sel_word
        // on bookmarks. These definitions must stay equal to what onUpgrade produces from older
        // versions.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STARS + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, poet_id INT, name_id INT, scroll_pos INT, path VARCHAR, title VARCHAR, top_order INT);");
        // The plain CREATE INDEX works here because the database is new. Running this again on an
        // existing file would fail because the index already exists.
        db.execSQL("CREATE INDEX stars_by_poet_id ON stars(poet_id);");
        db.execSQL("CREATE INDEX stars_by_name_id ON stars(name_id);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTES + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, title VARCHAR, note TEXT, poet_id INT, name_id INT, top_order INT);");
        db.execSQL("CREATE INDEX notes_by_poet_id ON notes(poet_id);");
        db.execSQL("CREATE INDEX notes_by_name_id ON notes(name_id);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, poet_id INT, name_id INT, color INT, sel_start_pos INT, sel_end_pos INT, path VARCHAR, title VARCHAR, words VARCHAR, top_order INT, sel_word VARCHAR);");
        db.execSQL("CREATE INDEX bookmarks_by_poet_id ON bookmarks(poet_id);");
        db.execSQL("CREATE INDEX bookmarks_by_name_id ON bookmarks(name_id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
        // Applies each schema step between the old and the new version in turn.
        for (int i = old_version + 1; i <= new_version; i++)
            switch (i) {
                // Version 2 adds top_order to stars and notes, adds their indexes, and creates the
                // bookmarks table. Starting from version 1 with VERSION 3, the loop runs i = 2 and
                // then i = 3. Starting from version 2, it runs only case 3.
                case 2:
                    db.execSQL("ALTER TABLE " + TABLE_STARS + " ADD COLUMN top_order INT;");
                    db.execSQL("CREATE INDEX stars_by_poet_id ON stars(poet_id);");
                    db.execSQL("CREATE INDEX stars_by_name_id ON stars(name_id);");
                    db.execSQL("ALTER TABLE " + TABLE_NOTES + " ADD COLUMN top_order INT;");
                    db.execSQL("CREATE INDEX notes_by_poet_id ON notes(poet_id);");
                    db.execSQL("CREATE INDEX notes_by_name_id ON notes(name_id);");
                    // Bookmarks are created here without sel_word because step 3 adds that column.
                    // Adding it here too would make step 3's ALTER TABLE fail on a duplicate
                    // column.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, poet_id INT, name_id INT, color INT, sel_start_pos INT, sel_end_pos INT, path VARCHAR, title VARCHAR, words VARCHAR, top_order INT);");
                    db.execSQL("CREATE INDEX bookmarks_by_poet_id ON bookmarks(poet_id);");
                    db.execSQL("CREATE INDEX bookmarks_by_name_id ON bookmarks(name_id);");
                    break;
                case 3:
                    db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD COLUMN sel_word VARCHAR;");
                    break;
            }
    }

    public long insertNote(String title, String note, long name_id,
                           long poet_id, int top_order) {
        // Titles are kept unique: if any note already has this title, nothing is written and -1 is
        // returned. The lookup and the insert use separate handles, not one transaction.
        long res = findNoteIdByTitle(title);
        if (res > 0) {
            return -1;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("note", note);
            values.put("name_id", name_id);
            values.put("poet_id", poet_id);
            values.put("top_order", top_order);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so -1 may mean
            // either a duplicate title or a failed write.
            res = db.insert(TABLE_NOTES, null, values);
        } finally {
            db.close();
        }
        return res;
    }

    public long insertStar(long poet_id, long name_id, String path,
                           String title, int top_order) {
        // Unlike notes and bookmarks, stars have no duplicate check. Two calls with equal values
        // make two rows. Returns the new row id, or -1 if the insert fails.
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("poet_id", poet_id);
            values.put("name_id", name_id);
            values.put("path", path);
            values.put("title", title);
            values.put("top_order", top_order);
            return db.insert(TABLE_STARS, null, values);
        } finally {
            db.close();
        }
    }

    public long findBookmarkId(long poet_id, long name_id, int sel_start_pos,
                               int sel_end_pos, int top_order, String sel_word) {
        // A bookmark counts as a duplicate only when all six fields match. A row whose sel_word is
        // NULL never matches, because "= ?" is not true against NULL. Returns 0 when nothing
        // matches.
        String query = "SELECT id FROM "
                + TABLE_BOOKMARKS
                + " WHERE poet_id= ? AND name_id = ? AND sel_start_pos = ? AND sel_end_pos = ? AND top_order = ? AND sel_word = ?;";
        // sel_word must not be null. It is compared after trimming, as insertBookmark and
        // updateBookmark store it.
        String[] args = new String[]{String.valueOf(poet_id),
                String.valueOf(name_id), String.valueOf(sel_start_pos),
                String.valueOf(sel_end_pos), String.valueOf(top_order),
                sel_word.trim()};

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        // Stays 0 when the cursor is empty.
        long id = 0;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return id;
    }

    /**
     * Returns the id of the first row SQLite yields for this name, or 0. With several bookmarks on
     * one name, no ORDER BY fixes which id comes back.
     */
    public long findBookmarkIdByName(long name_id) {
        String query = "SELECT id FROM " + TABLE_BOOKMARKS + " WHERE name_id = ?;";
        String[] args = new String[]{String.valueOf(name_id)};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        long id = 0;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return id;
    }

    /**
     * Returns how many rows were removed, which is 0 or 1 because id is the primary key.
     */
    public int deleteBookmark(long id) {
        SQLiteDatabase db = getWritableDatabase();
        int num;
        try {
            num = db.delete(TABLE_BOOKMARKS, "id = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
        // The VACUUM runs even when no row was deleted, and each call rewrites the whole database
        // file.
        vacuum();
        return num;
    }

    /**
     * Follows the same pattern as deleteBookmark: it returns 0 or 1 and then vacuums the file.
     */
    public int deleteNote(long id) {
        SQLiteDatabase db = getWritableDatabase();
        int num;
        try {
            num = db.delete(TABLE_NOTES, "id = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
        vacuum();
        return num;
    }

    /**
     * Follows the same pattern as deleteBookmark, applied to the stars table.
     */
    public int deleteStar(long id) {
        SQLiteDatabase db = getWritableDatabase();
        int num;
        try {
            num = db.delete(TABLE_STARS, "id = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
        vacuum();
        return num;
    }

    public long updateBookmark(long id, long poet_id, long name_id,
                               int sel_start_pos, int sel_end_pos, String words, int top_order,
                               String sel_word) {
        // The duplicate lookup uses the new values, so it finds any bookmark that would become
        // identical after this update.
        long row = findBookmarkId(poet_id, name_id, sel_start_pos, sel_end_pos,
                top_order, sel_word);
        // A match on this same id is allowed, so saving a bookmark without changes still succeeds.
        // For example, if bookmark 5 is given values equal to bookmark 7, row is 7 and the method
        // returns -1.
        if (row > 0 && row != id) {
            return -1;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Only the selection, words, top_order and sel_word are rewritten. poet_id and name_id
            // serve only the duplicate lookup, and color changes through updateBookmarkColor.
            ContentValues values = new ContentValues();
            values.put("sel_start_pos", sel_start_pos);
            values.put("sel_end_pos", sel_end_pos);
            values.put("words", words);
            values.put("top_order", top_order);
            values.put("sel_word", sel_word.trim());
            // Returns the id when exactly one row changed, and -1 when no row has this id.
            if (db.update(TABLE_BOOKMARKS, values, "id = ?",
                    new String[]{String.valueOf(id)}) == 1) {
                return id;
            } else {
                return -1;
            }
        } finally {
            db.close();
        }
    }

    public long updateNote(long id, String title, String note, long name_id,
                           long poet_id, int top_order) {
        // Same unique-title rule as insertNote. Keeping the title of the note being edited is
        // accepted because row then equals id.
        long row = findNoteIdByTitle(title);
        if (row > 0 && row != id) {
            return -1;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("note", note);
            values.put("name_id", name_id);
            values.put("poet_id", poet_id);
            values.put("top_order", top_order);
            // Unlike updateBookmark, this returns the number of rows changed (0 or 1), not the id,
            // so -1 only ever means a title clash.
            return db.update(TABLE_NOTES, values, "id = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    public int countBookmarks() {
        String query = "SELECT COUNT(id) FROM " + TABLE_BOOKMARKS + ";";
        SQLiteDatabase db = getReadableDatabase();
        // COUNT always yields one row, so moveToFirst succeeds. An empty table gives 0.
        Cursor cursor = db.rawQuery(query, null);
        int count = 0;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Returns one entry per bookmark row, so a poet id repeats once for each of its bookmarks.
     * There is no de-duplication and no ORDER BY, and an empty table gives an empty list.
     */
    public ArrayList<Long> bookmarkPoetIds() {
        ArrayList<Long> res = new ArrayList<>();
        String query = "SELECT poet_id FROM " + TABLE_BOOKMARKS + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    res.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    /**
     * A poet_id above 0 limits the result to that poet, while 0 or a negative value returns every
     * bookmark. Either way, the newest rows come first by descending id.
     */
    public ArrayList<Bookmark> getBookmarks(long poet_id) {
        ArrayList<Bookmark> res = new ArrayList<>();
        // poet_id is a long, so the text joined into the query can only be digits and an optional
        // sign. The doubled space before WHERE does not affect the SQL.
        String query = "SELECT id, poet_id, name_id, color, sel_start_pos, sel_end_pos, path, title, words, top_order, sel_word FROM "
                + TABLE_BOOKMARKS + " "
                + (poet_id > 0 ? " WHERE poet_id = " + poet_id
                + " ORDER BY id DESC;" : "ORDER BY id DESC;");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The column indexes must follow the SELECT list order. The highlighted text
                    // is built from words at 8 and sel_word at 10, and a NULL sel_word yields the
                    // words without bold.
                    res.add(new Bookmark(cursor.getLong(0), cursor.getLong(1),
                            cursor.getLong(2), cursor.getInt(3), cursor.getInt(4),
                            cursor.getInt(5), cursor.getString(6),
                            cursor.getString(7), cursor.getString(8),
                            cursor.getInt(9), cursor.getString(10),
                            buildHighlighted(cursor.getString(8),
                                    cursor.getString(10))));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    public ArrayList<Bookmark> getBookmarksByName(long name_id) {
        // Returns null, not an empty list, for ids below 1, so callers must check for null. Valid
        // ids give a list that may be empty.
        if (name_id < 1) {
            return null;
        }
        ArrayList<Bookmark> res = new ArrayList<>();
        String query = "SELECT id, poet_id, name_id, color, sel_start_pos, sel_end_pos, path, title, words, top_order, sel_word FROM "
                + TABLE_BOOKMARKS
                + " WHERE name_id = ? "
                + "ORDER BY id DESC;";
        String[] args = new String[]{String.valueOf(name_id)};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    res.add(new Bookmark(cursor.getLong(0), cursor.getLong(1),
                            cursor.getLong(2), cursor.getInt(3), cursor.getInt(4),
                            cursor.getInt(5), cursor.getString(6),
                            cursor.getString(7), cursor.getString(8),
                            cursor.getInt(9), cursor.getString(10),
                            buildHighlighted(cursor.getString(8),
                                    cursor.getString(10))));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    public Note getNote(long id) {
        // This placeholder is returned when no row has the id, so the method never returns null.
        // Callers get the requested id with empty texts and zero numbers.
        Note note = new Note(id, "", "", 0, 0, 0);
        String query = "SELECT id, title, note, name_id, poet_id, top_order FROM "
                + TABLE_NOTES + " WHERE id = ?;";
        String[] args = new String[]{String.valueOf(id)};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        try {
            if (cursor.moveToFirst()) {
                // id is the primary key, so this loop runs at most once.
                do {
                    note.setId(cursor.getLong(0));
                    note.setTitle(cursor.getString(1));
                    note.setNote(cursor.getString(2));
                    note.setNameId(cursor.getLong(3));
                    note.setPoetId(cursor.getLong(4));
                    note.setTopOrder(cursor.getInt(5));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return note;
    }

    public int countNotes() {
        // Same single-row COUNT as countBookmarks, so it returns 0 for an empty table.
        String query = "SELECT COUNT(id) FROM " + TABLE_NOTES + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = 0;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Returns one poet id per note, with repeats and in no fixed order.
     */
    public ArrayList<Long> notePoetIds() {
        ArrayList<Long> res = new ArrayList<>();
        String query = "SELECT poet_id FROM " + TABLE_NOTES + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    res.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    /**
     * Filters by poet only when poet_id is above 0, and lists newest first, as getBookmarks does.
     */
    public ArrayList<Note> getNotes(long poet_id) {
        ArrayList<Note> res = new ArrayList<>();
        String query = "SELECT id, title, note, name_id, poet_id, top_order FROM "
                + TABLE_NOTES + " "
                + (poet_id > 0 ? " WHERE poet_id = " + poet_id
                + " ORDER BY id DESC;" : "ORDER BY id DESC;");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The constructor arguments follow the SELECT order: id, title, note, name_id,
                    // poet_id, top_order.
                    res.add(new Note(cursor.getLong(0), cursor.getString(1),
                            cursor.getString(2), cursor.getLong(3), cursor
                            .getLong(4), cursor.getInt(5)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    public int countStars() {
        // Same single-row COUNT as countBookmarks, applied to stars.
        String query = "SELECT COUNT(id) FROM " + TABLE_STARS + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int count = 0;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Returns one poet id per star, with repeats and in no fixed order.
     */
    public ArrayList<Long> starPoetIds() {
        ArrayList<Long> res = new ArrayList<>();
        String query = "SELECT poet_id FROM " + TABLE_STARS + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    res.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    /**
     * Uses the same poet filter and newest-first order as getNotes. scroll_pos exists in the table
     * but is not selected.
     */
    public ArrayList<Star> getStars(long poet_id) {
        ArrayList<Star> res = new ArrayList<>();
        String query = "SELECT id, poet_id, name_id, path, title, top_order FROM "
                + TABLE_STARS + " "
                + (poet_id > 0 ? " WHERE poet_id = " + poet_id
                + " ORDER BY id DESC;" : "ORDER BY id DESC;");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    res.add(new Star(cursor.getLong(0), cursor.getLong(1),
                            cursor.getLong(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }
        return res;
    }

    /**
     * Returns the first note id found for this name, or 0 when there is none.
     */
    public long findNoteIdByName(long name_id) {
        String query = "SELECT id FROM " + TABLE_NOTES + " WHERE name_id = ?;";
        String[] args = new String[]{String.valueOf(name_id)};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        long id = 0;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return id;
    }

    /**
     * Returns the first star id found for this name, or 0 when there is none.
     */
    public long findStarIdByName(long name_id) {
        String query = "SELECT id FROM " + TABLE_STARS + " WHERE name_id = ?;";
        String[] args = new String[]{String.valueOf(name_id)};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        long id = 0;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return id;
    }

    /**
     * Changes only the color and returns the number of rows changed (0 or 1). No duplicate check
     * runs because color is not part of the duplicate key.
     */
    public int updateBookmarkColor(long id, int color) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("color", color);
            return db.update(TABLE_BOOKMARKS, values, "id = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    public long insertBookmark(long poet_id, long name_id, int color,
                               int sel_start_pos, int sel_end_pos, String path, String title,
                               String words, int top_order, String sel_word) {
        // sel_word must not be null, because findBookmarkId trims it. Any existing bookmark with
        // the same six key values stops the insert with -1.
        if (findBookmarkId(poet_id, name_id, sel_start_pos, sel_end_pos,
                top_order, sel_word) > 0) {
            return -1;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("poet_id", poet_id);
            values.put("name_id", name_id);
            values.put("color", color);
            values.put("sel_start_pos", sel_start_pos);
            values.put("sel_end_pos", sel_end_pos);
            values.put("path", path);
            values.put("title", title);
            values.put("words", words);
            values.put("top_order", top_order);
            // Storing the trimmed word keeps the column consistent with the trimmed value
            // findBookmarkId compares against.
            values.put("sel_word", sel_word.trim());
            // Returns the new row id, or -1 if SQLite rejects the insert.
            return db.insert(TABLE_BOOKMARKS, null, values);
        } finally {
            db.close();
        }
    }
}
