/*
 * Runs DbHelper against a real SQLite database under Robolectric, covering insert, read, update,
 * delete, count and poet-id calls for the notes, stars and bookmarks tables. Return values carry
 * most of the contract: a title or selection clash gives -1, deletes and plain updates give the
 * number of rows changed, and the find-by methods give 0 when nothing matches. Poet 0 asks the
 * list readers for every poet. The upgrade test writes version 1 and version 2 schemas by hand
 * before opening the helper, so the helper has to carry old rows forward to version 3. The sorted
 * and bold helpers turn results into strings and lists that can be compared.
 */
package com.dalverex.nebesht.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import com.dalverex.nebesht.sd.Bookmark;
import com.dalverex.nebesht.sd.Note;
import com.dalverex.nebesht.sd.Star;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private Context context;
    private DbHelper db;

    @Before
    public void setUp() {
        // Uses the application context, whose database path the upgrade test also deletes and
        // writes to directly.
        context = RuntimeEnvironment.getApplication();
        db = new DbHelper(context);
    }

    private static List<Long> sorted(ArrayList<Long> ids) {
        // Sorts in place and returns the same list, so poet-id checks don't depend on query order.
        // Duplicates stay, e.g. rows of poets 1, 2, 1 give [1, 1, 2].
        Collections.sort(ids);
        return ids;
    }

    // start and end of each bold span, in order
    private static String bold(Spannable text) {
        StringBuilder res = new StringBuilder();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            // Fails the test if any style span isn't bold. The output joins start-end pairs with
            // spaces, e.g. "0-3 9-12"; trim drops the last space, and text without spans gives "".
            assertEquals(Typeface.BOLD, span.getStyle());
            res.append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span)).append(' ');
        }
        return res.toString().trim();
    }

    @Test
    public void newInstallCreatesEmptyTablesAtVersion3() {
        assertEquals(3, db.getReadableDatabase().getVersion());
        assertEquals(0, db.countNotes());
        assertEquals(0, db.countStars());
        assertEquals(0, db.countBookmarks());
    }

    @Test
    public void upgradeFromVersions1And2KeepsRowsAndAddsColumns() {
        // Each pass deletes the file and rebuilds an old schema by hand, so both upgrade paths
        // start from a file the helper has never opened.
        for (int version = 1; version <= 2; version++) {
            context.deleteDatabase(DbHelper.DATABASE_NAME);
            // Version 2 tables already had top_order and version 1 tables didn't, so the later
            // top-order reads prove the version 1 upgrade added the column.
            String order = version == 2 ? ", top_order INT" : "";
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                    context.getDatabasePath(DbHelper.DATABASE_NAME), null);
            // The old stars table has a scroll_pos column that Star has no field for.
            old.execSQL("CREATE TABLE stars (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, poet_id INT, name_id INT, scroll_pos INT, path VARCHAR, title VARCHAR" + order + ");");
            old.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, title VARCHAR, note TEXT, poet_id INT, name_id INT" + order + ");");
            old.execSQL("INSERT INTO stars (poet_id, name_id, path, title) VALUES (?, ?, ?, ?);",
                    new Object[]{2, 20, "p", "old star"});
            old.execSQL("INSERT INTO notes (title, note, poet_id, name_id) VALUES (?, ?, ?, ?);",
                    new Object[]{"old note", "text", 2, 20});
            // Only version 2 had the indexes and the bookmarks table. From version 1 the upgrade
            // must create bookmarks, which is why the count expected below is 0 for version 1 and
            // 1 for version 2.
            if (version == 2) {
                old.execSQL("CREATE INDEX stars_by_poet_id ON stars(poet_id);");
                old.execSQL("CREATE INDEX stars_by_name_id ON stars(name_id);");
                old.execSQL("CREATE INDEX notes_by_poet_id ON notes(poet_id);");
                old.execSQL("CREATE INDEX notes_by_name_id ON notes(name_id);");
                // This old table has no column for the selected word. The getSelWord check after
                // the upgrade shows new rows keep it anyway.
                old.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, poet_id INT, name_id INT, color INT, sel_start_pos INT, sel_end_pos INT, path VARCHAR, title VARCHAR, words VARCHAR, top_order INT);");
                old.execSQL("INSERT INTO bookmarks (poet_id, name_id, words) VALUES (?, ?, ?);",
                        new Object[]{2, 20, "old words"});
            }
            // Stores the old schema version in the file. The helper, which expects version 3, then
            // has to upgrade when it opens the file.
            old.setVersion(version);
            old.close();

            DbHelper upgraded = new DbHelper(context);
            assertEquals("old star", upgraded.getStars(0).get(0).getTitle());
            // Id 1 is the old note, the first row in a freshly created table.
            assertEquals("old note", upgraded.getNote(1).getTitle());
            assertEquals(version == 2 ? 1 : 0, upgraded.countBookmarks());
            assertEquals(3, upgraded.getReadableDatabase().getVersion());

            // The new rows below use top order and selected word, which the old schemas partly
            // lacked, so they fail unless the upgrade added those columns.
            long star = upgraded.insertStar(2, 21, "p", "new star", 4);
            assertEquals(4, upgraded.getStars(2).get(0).getTopOrder());
            assertEquals(star, upgraded.findStarIdByName(21));
            upgraded.updateNote(1, "old note", "text", 20, 2, 5);
            assertEquals(5, upgraded.getNote(1).getTopOrder());
            long bookmark = upgraded.insertBookmark(2, 21, 0, 0, 3, "p", "t", "new words", 6, "new");
            // The finder takes poet, poem, selection start and end, top order and word; it does
            // not take color.
            assertEquals(bookmark, upgraded.findBookmarkId(2, 21, 0, 3, 6, "new"));
            assertEquals("new", upgraded.getBookmarksByName(21).get(0).getSelWord());
        }
    }

    @Test
    public void insertNoteGivesNewIdAndRefusesTakenTitle() {
        // The arguments are title, text, poem, poet and top order. Ids grow with each insert.
        long first = db.insertNote("spring", "a note", 10, 1, 0);
        assertTrue(first > 0);
        assertTrue(db.insertNote("autumn", "b", 11, 1, 0) > first);
        // A title already in use gives -1 and adds no row, as the count of 2 confirms.
        assertEquals(-1, db.insertNote("spring", "other", 12, 2, 0));
        assertEquals(2, db.countNotes());
    }

    @Test
    public void updateNoteChecksTitlesAndGivesRowsChanged() {
        long spring = db.insertNote("spring", "a", 10, 1, 0);
        db.insertNote("autumn", "b", 11, 1, 0);

        // Keeping the note's own title is no clash; the result is the number of rows changed.
        assertEquals(1, db.updateNote(spring, "spring", "edited", 12, 3, 7));
        Note note = db.getNote(spring);
        assertEquals("edited", note.getNote());
        assertEquals(12, note.getNameId());
        assertEquals(3, note.getPoetId());
        assertEquals(7, note.getTopOrder());

        // Taking another note's title gives -1 and leaves the row untouched.
        assertEquals(-1, db.updateNote(spring, "autumn", "x", 12, 3, 7));
        assertEquals("spring", db.getNote(spring).getTitle());
        // An unknown id with a free title changes nothing and gives 0, not -1.
        assertEquals(0, db.updateNote(99, "winter", "x", 1, 1, 0));
    }

    @Test
    public void readNotesByIdPoetAndPoem() {
        long a = db.insertNote("a", "text a", 10, 1, 2);
        long b = db.insertNote("b", "text b", 20, 2, 0);
        long c = db.insertNote("c", "text c", 30, 1, 0);

        Note note = db.getNote(a);
        assertEquals(a, note.getId());
        assertEquals("a", note.getTitle());
        assertEquals("text a", note.getNote());
        assertEquals(10, note.getNameId());
        assertEquals(1, note.getPoetId());
        assertEquals(2, note.getTopOrder());

        // An unknown id gives a filled-in Note rather than null.
        Note missing = db.getNote(99);
        assertEquals(99, missing.getId());
        assertEquals("", missing.getTitle());
        assertEquals("", missing.getNote());
        assertEquals(0, missing.getPoetId());

        ArrayList<Note> all = db.getNotes(0);
        // The expected order c, b, a puts the newest notes first, even though a has the highest
        // top order.
        assertEquals(Arrays.asList(c, b, a), Arrays.asList(all.get(0).getId(), all.get(1).getId(), all.get(2).getId()));
        assertEquals("text b", all.get(1).getNote());
        ArrayList<Note> poet = db.getNotes(1);
        assertEquals(2, poet.size());
        assertEquals(c, poet.get(0).getId());
        assertEquals(a, poet.get(1).getId());

        assertEquals(b, db.findNoteIdByName(20));
        // 0 means no note on that poem.
        assertEquals(0, db.findNoteIdByName(40));
    }

    @Test
    public void deleteNoteRemovesOnlyThatNote() {
        long a = db.insertNote("a", "x", 10, 1, 0);
        long b = db.insertNote("b", "y", 11, 1, 0);
        assertEquals(1, db.deleteNote(a));
        // A second delete of the same id finds nothing and gives 0.
        assertEquals(0, db.deleteNote(a));
        assertEquals(0, db.findNoteIdByName(10));
        assertEquals(b, db.getNotes(0).get(0).getId());
        assertEquals(1, db.countNotes());
    }

    @Test
    public void notesSummaryCountsRowsAndPoets() {
        db.insertNote("a", "x", 10, 1, 0);
        db.insertNote("b", "x", 11, 2, 0);
        db.insertNote("c", "x", 12, 1, 0);
        assertEquals(3, db.countNotes());
        // One entry per note, not per distinct poet: poet 1 appears twice.
        assertEquals(Arrays.asList(1L, 1L, 2L), sorted(db.notePoetIds()));
    }

    @Test
    public void insertStarGivesNewIdWithoutDuplicateCheck() {
        long first = db.insertStar(1, 10, "path", "title", 0);
        long second = db.insertStar(1, 10, "path", "title", 0);
        assertTrue(first > 0);
        // Identical arguments still give a second, larger id.
        assertTrue(second > first);
        assertEquals(2, db.countStars());
    }

    @Test
    public void readStarsByPoetAndPoem() {
        long a = db.insertStar(1, 10, "p/a", "a", 3);
        long b = db.insertStar(2, 20, "p/b", "b", 0);
        long c = db.insertStar(1, 30, "p/c", "c", 0);

        ArrayList<Star> all = db.getStars(0);
        // Poet 0 returns stars of every poet, here in the order c, b, a.
        assertEquals(3, all.size());
        assertEquals(c, all.get(0).getId());
        assertEquals(b, all.get(1).getId());
        Star star = all.get(2);
        assertEquals(a, star.getId());
        assertEquals(1, star.getPoetId());
        assertEquals(10, star.getNameId());
        assertEquals("p/a", star.getPath());
        assertEquals("a", star.getTitle());
        assertEquals(3, star.getTopOrder());

        ArrayList<Star> poet = db.getStars(1);
        assertEquals(2, poet.size());
        assertEquals(c, poet.get(0).getId());
        assertEquals(a, poet.get(1).getId());

        assertEquals(b, db.findStarIdByName(20));
        // 0 means no star on that poem.
        assertEquals(0, db.findStarIdByName(40));
    }

    @Test
    public void deleteStarRemovesOnlyThatStar() {
        long a = db.insertStar(1, 10, "p", "a", 0);
        long b = db.insertStar(1, 11, "p", "b", 0);
        assertEquals(1, db.deleteStar(a));
        assertEquals(0, db.findStarIdByName(10));
        assertEquals(b, db.findStarIdByName(11));
        assertEquals(1, db.countStars());
    }

    @Test
    public void starsSummaryCountsRowsAndPoets() {
        db.insertStar(1, 10, "p", "a", 0);
        db.insertStar(2, 11, "p", "b", 0);
        db.insertStar(2, 12, "p", "c", 0);
        assertEquals(3, db.countStars());
        // One entry per star, so poet 2 appears twice.
        assertEquals(Arrays.asList(1L, 2L, 2L), sorted(db.starPoetIds()));
    }

    @Test
    public void insertBookmarkRefusesSameSelection() {
        long id = db.insertBookmark(1, 10, 5, 0, 4, "p", "t", "some words", 2, "word");
        assertTrue(id > 0);
        // The spaces around the word don't stop the match, so the word is compared without them.
        assertEquals(id, db.findBookmarkId(1, 10, 0, 4, 2, " word "));
        // Different color, path, title and words don't help: the same poet, poem, range, top order
        // and word clash, giving -1.
        assertEquals(-1, db.insertBookmark(1, 10, 6, 0, 4, "p2", "t2", "other", 2, " word "));
        // Top order is part of the clash key: changing only it from 2 to 3 finds no match.
        assertEquals(0, db.findBookmarkId(1, 10, 0, 4, 3, "word"));
        assertEquals(1, db.countBookmarks());
    }

    @Test
    public void updateBookmarkChecksClashesAndKeepsItsPlace() {
        long a = db.insertBookmark(1, 10, 5, 0, 4, "p", "t", "words a", 0, "a");
        long b = db.insertBookmark(1, 10, 5, 6, 9, "p", "t", "words b", 0, "b");

        // Success gives the bookmark's id, and saving it with its own values doesn't count as a
        // clash.
        assertEquals(a, db.updateBookmark(a, 1, 10, 0, 4, "words a", 0, "a"));
        // Poet 8 and poem 80 are passed, but the checks below show the row keeps poet 1 and poem
        // 10, and color, path and title stay as inserted.
        assertEquals(a, db.updateBookmark(a, 8, 80, 1, 3, "new words", 2, "new"));
        // Index 1 is used because b, untouched, lists before a here.
        Bookmark edited = db.getBookmarksByName(10).get(1);
        assertEquals(a, edited.getId());
        assertEquals(1, edited.getSelStartPos());
        assertEquals(3, edited.getSelEndPos());
        assertEquals("new words", edited.getWords());
        assertEquals(2, edited.getTopOrder());
        assertEquals("new", edited.getSelWord());
        assertEquals(1, edited.getPoetId());
        assertEquals(10, edited.getNameId());
        assertEquals(5, edited.getColor());
        assertEquals("p", edited.getPath());
        assertEquals("t", edited.getTitle());

        // Moving a onto b's range and word clashes and gives -1, and a keeps its words.
        assertEquals(-1, db.updateBookmark(a, 1, 10, 6, 9, "x", 0, "b"));
        assertEquals("new words", db.getBookmarksByName(10).get(1).getWords());
        // An unknown id gives -1, unlike updateNote, which gives 0.
        assertEquals(-1, db.updateBookmark(99, 1, 10, 0, 1, "x", 0, "c"));
        assertEquals(b, db.getBookmarksByName(10).get(0).getId());
    }

    @Test
    public void updateBookmarkColorChangesOnlyTheColor() {
        long a = db.insertBookmark(1, 10, 5, 0, 4, "p", "t", "words", 1, "w");
        // Gives the number of rows changed, so an unknown id gives 0.
        assertEquals(1, db.updateBookmarkColor(a, 9));
        assertEquals(0, db.updateBookmarkColor(99, 9));
        Bookmark bookmark = db.getBookmarks(0).get(0);
        assertEquals(9, bookmark.getColor());
        assertEquals(4, bookmark.getSelEndPos());
        assertEquals("words", bookmark.getWords());
        assertEquals("w", bookmark.getSelWord());
        assertEquals(1, bookmark.getTopOrder());
    }

    @Test
    public void readBookmarksWithSearchWordInBold() {
        long a = db.insertBookmark(1, 10, 5, 0, 3, "p", "t", "aaa", 0, "aa");
        long b = db.insertBookmark(2, 20, 5, 0, 9, "p", "t", "the sun, the moon", 0, "the");
        // A blank selected word: the checks below show it produces no bold span.
        long c = db.insertBookmark(1, 30, 5, 0, 4, "p", "t", "plain", 0, " ");
        // Words made only of spaces come back below as empty highlighted text.
        long d = db.insertBookmark(1, 30, 5, 0, 5, "p", "t", "  ", 0, "x");

        ArrayList<Bookmark> all = db.getBookmarks(0);
        assertEquals(Arrays.asList(d, c, b, a), Arrays.asList(all.get(0).getId(), all.get(1).getId(),
                all.get(2).getId(), all.get(3).getId()));
        // "aa" in "aaa" matches at 0 and at 1, so the spans overlap and the text itself is
        // unchanged.
        assertEquals("0-2 1-3", bold(all.get(3).getHighlighted()));
        assertEquals("aaa", all.get(3).getHighlighted().toString());
        // "the" occurs at 0 and at 9 in "the sun, the moon", giving spans 0-3 and 9-12.
        assertEquals("0-3 9-12", bold(all.get(2).getHighlighted()));

        ArrayList<Bookmark> poet = db.getBookmarks(1);
        assertEquals(3, poet.size());
        assertEquals(a, poet.get(2).getId());

        ArrayList<Bookmark> poem = db.getBookmarksByName(30);
        assertEquals(2, poem.size());
        assertEquals("", poem.get(0).getHighlighted().toString());
        assertEquals("plain", poem.get(1).getHighlighted().toString());
        assertEquals("", bold(poem.get(1).getHighlighted()));
        // Poem 0 gives null, while an unknown poem gives an empty list, so callers must handle
        // both.
        assertNull(db.getBookmarksByName(0));
        assertEquals(0, db.getBookmarksByName(40).size());

        assertEquals(b, db.findBookmarkIdByName(20));
        // 0 means no bookmark on that poem.
        assertEquals(0, db.findBookmarkIdByName(40));
    }

    @Test
    public void deleteBookmarkRemovesOnlyThatBookmark() {
        long a = db.insertBookmark(1, 10, 5, 0, 4, "p", "t", "words", 0, "w");
        long b = db.insertBookmark(1, 11, 5, 0, 4, "p", "t", "words", 0, "w");
        assertEquals(1, db.deleteBookmark(a));
        assertEquals(0, db.findBookmarkIdByName(10));
        assertEquals(b, db.findBookmarkIdByName(11));
        assertEquals(1, db.countBookmarks());
    }

    @Test
    public void bookmarksSummaryCountsRowsAndPoets() {
        db.insertBookmark(1, 10, 5, 0, 4, "p", "t", "words", 0, "w");
        db.insertBookmark(3, 11, 5, 0, 4, "p", "t", "words", 0, "w");
        db.insertBookmark(1, 12, 5, 0, 4, "p", "t", "words", 0, "w");
        assertEquals(3, db.countBookmarks());
        // One entry per bookmark, so poet 1 appears twice.
        assertEquals(Arrays.asList(1L, 1L, 3L), sorted(db.bookmarkPoetIds()));
    }
}
