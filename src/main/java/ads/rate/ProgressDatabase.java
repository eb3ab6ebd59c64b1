/*
 * Stores a learner's state in a SQLite file through SQLiteOpenHelper. Words finished per topic and
 * game go in the learningprogress table. Key/value settings go in Data2, where Col1 holds a
 * UserVar number and Col2 the text. Sticker tallies go in Stickers (by id) and StickersV2 (by
 * name). onCreate and onUpgrade run no SQL, and the sticker tables are made only by
 * createStickersTable and createStickersV2Table, which must run before sticker reads or writes can
 * succeed. The data methods are synchronized and each opens a connection, runs its statements and
 * closes it, so calls on one instance take turns. Most catch every exception and fall back to an
 * empty list or map, false or -1, so a failure looks like missing data to the caller.
 */
package ads.rate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtebex.englishkid.funnyui.StickersForm;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProgressDatabase extends SQLiteOpenHelper {

    /**
     * Single shared Companion, built through the marker constructor, whose only job is to expose
     * the private DATABASE_NAME.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getDatabaseName() {
            return ProgressDatabase.DATABASE_NAME;
        }
    }

    private static final String DATABASE_NAME = "data.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Each row is one (word, topic, game) triple; insertWord checks for the triple before
     * inserting, so counts over this table are counts of distinct words done.
     */
    private static final String PROGRESS_TABLE = "learningprogress";


    /**
     * The version argument is not used: DATABASE_VERSION is always passed to the helper, so the
     * requested schema version stays 1 whatever callers supply.
     */
    public ProgressDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, ProgressDatabase.DATABASE_VERSION);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(name, "name");
    }

    /**
     * Counts Data2 rows under the bookmark key (0) whose Col2 equals topicStr; any row makes it
     * true. A read failure also returns false, so false means "not bookmarked or unreadable".
     */
    public final synchronized boolean isBookmarked(String topicStr) {
        Intrinsics.checkNotNullParameter(topicStr, "topicStr");
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The key is an enum int, so concatenating it can only add digits; the topic text is
            // bound as a parameter.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Data2 WHERE Col1 = " + UserVar.BOOKMARK_TOPIC.getValue() + " AND Col2 = ?", new String[]{topicStr});
            // COUNT(*) yields one row, but the guard still maps an empty cursor to 0.
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
            db.close();
            return count > 0;
        } catch (Exception exc) {
        }
        return false;
    }

    /**
     * Each stored bookmark string is turned back into a VocabularyCategory with valueOf, so it
     * must match a constant name exactly. A row that does not match throws, which ends the loop,
     * and the entries read before it are returned unsorted.
     */
    public final synchronized ArrayList<TopicEntry> getBookmarkedTopics() {
        ArrayList list = new ArrayList();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Col2 FROM Data2 WHERE Col1 = " + UserVar.BOOKMARK_TOPIC.getValue(), null);
            while (cursor.moveToNext()) {
                String string = cursor.getString(0);
                Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(0)");
                list.add(new TopicEntry(VocabularyCategory.valueOf(string)));
            }
            cursor.close();
            db.close();
            // Sorting happens only after a full read; it orders by the lowercased topic title, not
            // by the stored constant name.
            List sorted = CollectionsKt.sortedWith(list, new TopicComparator());
            // sortedWith returns a List, so it is copied back into an ArrayList to match the
            // return type.
            list = new ArrayList(sorted);
        } catch (Exception exc) {
            System.out.print((Object) exc.getMessage());
        }
        return list;
    }

    /**
     * If the Stickers table has not been created, the query throws and the empty list is returned.
     */
    public final synchronized ArrayList<StickersForm.NumberItem> getStickerCounts() {
        ArrayList<StickersForm.NumberItem> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT sticker_id, count FROM Stickers", null);
            while (cursor.moveToNext()) {
                list.add(new StickersForm.NumberItem(cursor.getInt(0), cursor.getInt(1)));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }

    public final synchronized ArrayList<StickersForm.StickerItem> getStickerNames() {
        ArrayList<StickersForm.StickerItem> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT sticker_name, count FROM StickersV2", null);
            while (cursor.moveToNext()) {
                String string = cursor.getString(0);
                Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(0)");
                list.add(new StickersForm.StickerItem(string, cursor.getInt(1)));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * In LIKE, '_' matches any single character, so the pattern takes any name starting with "s3"
     * plus at least one more character, e.g. both "s3_cat" and "s3cat".
     */
    public final synchronized ArrayList<StickersForm.StickerItem> getS3StickerNames() {
        ArrayList<StickersForm.StickerItem> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT sticker_name, count FROM StickersV2 WHERE sticker_name LIKE 's3_%'", null);
            while (cursor.moveToNext()) {
                String string = cursor.getString(0);
                Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(0)");
                list.add(new StickersForm.StickerItem(string, cursor.getInt(1)));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * A topic of "-" in any case returns an empty list without querying. Stored words are trimmed
     * and lowercased by insertWord, so the list holds those normalized forms.
     */
    public final synchronized ArrayList<String> getWords(String topic, String game) {
        Intrinsics.checkNotNullParameter(topic, "topic");
        Intrinsics.checkNotNullParameter(game, "game");
        ArrayList wordList = new ArrayList();
        try {
            if (StringsKt.equals(topic, "-", true)) {
                return wordList;
            }
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT word FROM " + PROGRESS_TABLE + " WHERE topic = ? AND game = ?", new String[]{topic, game});
            while (cursor.moveToNext()) {
                wordList.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return wordList;
    }

    /**
     * Counts this topic's progress rows for each game id in the inline table, one map entry per
     * id. A game with no rows still appears with 0 because the count is a correlated subquery.
     * Example: 3 rows for game "5" gives {"5"=3}, and the other eleven ids map to 0. Ids absent
     * from the inline table are never reported.
     */
    public final synchronized HashMap<String, Integer> getTopicProgressByGame(String topic) {
        Intrinsics.checkNotNullParameter(topic, "topic");
        HashMap<String, Integer> progressMap = new HashMap<>();
        // Opened outside the try, so a failure to open propagates to the caller instead of giving
        // an empty map.
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Inline table of the game ids whose progress is counted
            String gameMap = "(" + "SELECT '15' AS game UNION " + "SELECT '13' UNION " + "SELECT '14' UNION " + "SELECT '5' UNION " + "SELECT '6' UNION " + "SELECT '7' UNION " + "SELECT '9' UNION " + "SELECT '16' UNION " + "SELECT '17' UNION " + "SELECT '19' UNION " + "SELECT '20' UNION " + "SELECT '10')";
            // Game ids are compared as text, so a stored game must be written as the same digit
            // string, e.g. "5", not "05".
            Cursor cursor = db.rawQuery("SELECT game, (SELECT count(*) FROM " + PROGRESS_TABLE + " t2 WHERE t2.game = t1.game AND t2.topic = ?) AS progress FROM " + gameMap + " t1", new String[]{topic});
            while (cursor.moveToNext()) {
                String string = cursor.getString(0);
                Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(0)");
                progressMap.put(string, Integer.valueOf(cursor.getInt(1)));
            }
            cursor.close();
        } catch (Exception e) {
        }
        // Closed after the catch so the connection is released even when the query throws.
        db.close();
        return progressMap;
    }

    /**
     * Returns every Col2 stored under the key, for keys that hold several values. Unlike its
     * siblings this has no try, so SQL errors reach the caller.
     */
    public final synchronized ArrayList<String> getUserVarValues(UserVar userVarType) {
        Intrinsics.checkNotNullParameter(userVarType, "userVarType");
        ArrayList value = new ArrayList();
        String query = "SELECT Col2 FROM Data2 WHERE Col1 = " + userVarType.getValue();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            value.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * First row's value for the key, or "" when there is none or the read fails.
     */
    // synchronized: UserPrefs is also read on Volley's network thread (request parameters), and each
    // call closes the shared connection, so the calls take turns.
    public final synchronized String getUserVarValue(UserVar userVarType) {
        Intrinsics.checkNotNullParameter(userVarType, "userVarType");
        String value = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Col2 FROM Data2 WHERE Col1 = " + userVarType.getValue(), null);
            // Only the first returned row is read; with several rows for the key, as setUserVar
            // can leave, there is no ORDER BY deciding which one wins.
            if (cursor.moveToNext()) {
                String string = cursor.getString(0);
                Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(0)");
                value = string;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Check-then-write counter: the first call for an id inserts count 1, and each later call adds
     * 1, so three calls for id 7 leave one row (7, 3).
     */
    public final synchronized void incrementSticker(int stickerId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // stickerId is an int, so concatenation only adds digits.
            String query = "SELECT COUNT(sticker_id) FROM Stickers WHERE sticker_id = " + stickerId;
            Cursor cursor = db.rawQuery(query, null);
            // COUNT always returns exactly one row, so one of the two branches always replaces the
            // SELECT text before execSQL runs.
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    query = "UPDATE Stickers SET count = count + 1 WHERE sticker_id = " + stickerId;
                } else {
                    query = "INSERT INTO Stickers (sticker_id, count) VALUES (" + stickerId + ", 1)";
                }
            }
            cursor.close();
            db.execSQL(query);
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same counter as incrementSticker, but keyed by name in StickersV2. Both the UPDATE and the
     * INSERT have a single placeholder, so one bind array serves either branch.
     */
    public final synchronized void incrementStickerName(String stickerName) {
        Intrinsics.checkNotNullParameter(stickerName, "stickerName");
        try {
            SQLiteDatabase db = getWritableDatabase();
            String query = "SELECT COUNT(sticker_name) FROM StickersV2 WHERE sticker_name = ?";
            Cursor cursor = db.rawQuery(query, new String[]{stickerName});
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    query = "UPDATE StickersV2 SET count = count + 1 WHERE sticker_name = ?";
                } else {
                    query = "INSERT INTO StickersV2 (sticker_name, count) VALUES (?, 1)";
                }
            }
            cursor.close();
            db.execSQL(query, new Object[]{stickerName});
            db.close();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Deletes any row with this exact key and value before inserting it, so the value ends up
     * stored once while other values under the same key are kept. Calling it twice with "a" leaves
     * one "a" row.
     */
    public final synchronized void setUserVar(UserVar userVarType, String value) {
        Intrinsics.checkNotNullParameter(userVarType, "userVarType");
        Intrinsics.checkNotNullParameter(value, "value");
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM Data2 WHERE Col1 = " + userVarType.getValue() + " AND Col2 = ?", new Object[]{value});
            db.execSQL("INSERT INTO Data2 (Col1, Col2) VALUES (" + userVarType.getValue() + ", ?)", new Object[]{value});
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * If any row exists for the key, the UPDATE overwrites Col2 in all of them, so a multi-value
     * key collapses to one repeated value; otherwise one row is inserted. Returns false only when
     * an exception is caught.
     */
    public final synchronized boolean upsertUserVar(UserVar userVarType, String value) {
        Intrinsics.checkNotNullParameter(userVarType, "userVarType");
        Intrinsics.checkNotNullParameter(value, "value");
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Data2 WHERE Col1 = " + userVarType.getValue(), null);
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            String query = count <= 0 ? "INSERT INTO Data2 (Col1, Col2) VALUES (" + userVarType.getValue() + ", ?)" : "UPDATE Data2 SET Col2 = ? WHERE Col1 = " + userVarType.getValue();
            db.execSQL(query, new Object[]{value});
            cursor.close();
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when a new row was inserted; a duplicate or any error gives false.
     * Example: "Cat " under topic "animals" and game "5" stores "cat" and returns true; inserting
     * "cat" again returns false.
     */
    public final synchronized boolean insertWord(VocabCard wordObj, String topicString, String game) {
        Intrinsics.checkNotNullParameter(wordObj, "wordObj");
        Intrinsics.checkNotNullParameter(topicString, "topicString");
        Intrinsics.checkNotNullParameter(game, "game");
        try {
            String word = StringsKt.trim((CharSequence) wordObj.getWord()).toString();
            word = word.toLowerCase();
            Intrinsics.checkNotNullExpressionValue(word, "this as java.lang.String).toLowerCase()");
            String trimmedTopic = StringsKt.trim((CharSequence) topicString).toString();
            // Apart from the "-" case, the topic is stored exactly as passed, not trimmed or
            // lowercased, so getTopicProgress will only count it if it is already a lowercase
            // name.
            String topic = topicString;
            // A "-" topic means the word's own topic is used
            if (StringsKt.equals(trimmedTopic, "-", true)) {
                topic = StringsKt.trim((CharSequence) wordObj.getTranslation()).toString();
                topic = topic.toLowerCase();
                Intrinsics.checkNotNullExpressionValue(topic, "this as java.lang.String).toLowerCase()");
            }
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(word) FROM " + PROGRESS_TABLE + " WHERE word = ? AND topic = ? AND game = ?", new String[]{word, topic, game});
            boolean exists = !cursor.moveToFirst() ? false : cursor.getInt(0) > 0;
            if (!exists) {
                db.execSQL("INSERT INTO " + PROGRESS_TABLE + " (word, topic, game) VALUES (?, ?, ?)", new Object[]{word, topic, game});
            }
            cursor.close();
            db.close();
            return !exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checking inserts without looking for an existing row, so repeated checks add duplicate rows;
     * isBookmarked stays true, and one uncheck deletes every matching row.
     */
    public final synchronized boolean setBookmark(String topicStr, boolean isChecked) {
        Intrinsics.checkNotNullParameter(topicStr, "topicStr");
        try {
            SQLiteDatabase db = getWritableDatabase();
            String insertStmt = "INSERT INTO Data2 (Col1, Col2) VALUES (" + UserVar.BOOKMARK_TOPIC.getValue() + ", ?)";
            if (!isChecked) {
                insertStmt = "DELETE FROM Data2 WHERE Col1 = " + UserVar.BOOKMARK_TOPIC.getValue() + " AND Col2 = ?";
            }
            db.execSQL(insertStmt, new Object[]{topicStr});
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parameters are (game, topic), the reverse of getWords. Returns -1 on failure so callers can
     * tell an error from zero words.
     */
    public final synchronized int getWordCount(String game, String topic) {
        Intrinsics.checkNotNullParameter(game, "game");
        Intrinsics.checkNotNullParameter(topic, "topic");
        int wordCount = 0;
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery("SELECT COUNT(word) FROM " + PROGRESS_TABLE + " WHERE game = ? AND topic = ?", new String[]{game, topic});
            if (rawQuery.moveToFirst()) {
                wordCount = rawQuery.getInt(0);
            }
            rawQuery.close();
            readableDatabase.close();
            return wordCount;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * No tables are created here, so learningprogress and Data2 are not made by this helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "arg0");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. There is no try, so a failure propagates.
     */
    public final synchronized void createStickersTable() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS `" + "Stickers" + "` ( `sticker_id` INTEGER, `count` INTEGER)");
        writableDatabase.close();
    }

    public final synchronized void createStickersV2Table() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS `" + "StickersV2" + "` ( `sticker_name` VARCHAR, `count` INTEGER)");
        writableDatabase.close();
    }

    /**
     * Removes only rows matching both key and value, and exceptions propagate.
     */
    public final synchronized void deleteUserVar(UserVar userVarType, String col2) {
        Intrinsics.checkNotNullParameter(userVarType, "userVarType");
        Intrinsics.checkNotNullParameter(col2, "col2");
        String query = "DELETE FROM Data2 WHERE Col1=" + userVarType.getValue() + " AND Col2 = ?";
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL(query, new Object[]{col2});
        writableDatabase.close();
    }

    /**
     * Maps each lowercase topic name in the group to a TopicProgress. Its score is the word count
     * times the game count, and its progress is the number of rows for that topic across all
     * games.
     */
    public final synchronized HashMap<String, TopicProgress> getTopicProgress(Context context, int group) {
        Intrinsics.checkNotNullParameter(context, "context");
        HashMap<String, TopicProgress> hashMap = new HashMap<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();

        try {
            String topicsQuery = "(";
            VocabularyCategory[] entries = VocabularyCategory.values();
            int length = entries.length;
            int index = 0;
            int searchIndex = 0;
            int firstIndex = 0;
            // Find the first topic of the group
            while (true) {
                if (searchIndex >= length) {
                    break;
                } else if (entries[searchIndex].getGroup() == group) {
                    firstIndex = searchIndex;
                    break;
                } else {
                    searchIndex++;
                }
            }
            // This assumes the group's topics sit next to each other in enum order and that
            // AppUtils.getTopicCount matches their number. Example: members at indexes 4, 5 and 6
            // with a count of 3 give firstIndex 4 and lastIndex 6. If the assumption fails, the
            // SQL text is malformed and the catch returns an empty map.
            int lastIndex = (AppUtils.getTopicCount(group) + firstIndex) - 1;
            // Build an inline table with the lowercase names of the group's topics
            for (VocabularyCategory entry : entries) {
                if (entry.getGroup() == group) {
                    // index counts every enum entry, not just group members, so it lines up with
                    // firstIndex and lastIndex; only the last member closes the parenthesis and
                    // names the alias t2.
                    if (index == firstIndex) {
                        topicsQuery = topicsQuery + "SELECT '" + entry.name().toLowerCase() + "' AS topic UNION ";
                    } else if (index == lastIndex) {
                        topicsQuery = topicsQuery + "SELECT '" + entry.name().toLowerCase() + "') t2";
                    } else {
                        topicsQuery = topicsQuery + "SELECT '" + entry.name().toLowerCase() + "' UNION ";
                    }
                }
                index++;
            }

            // Only progress rows whose topic equals the lowercase enum name are counted, whatever
            // their game.
            Cursor rawQuery = readableDatabase.rawQuery("SELECT t2.topic, (SELECT COUNT(*) FROM " + PROGRESS_TABLE + " t1 WHERE t1.topic = t2.topic) AS progress FROM " + topicsQuery, null);
            while (rawQuery.moveToNext()) {
                String topic = rawQuery.getString(0);
                Intrinsics.checkNotNullExpressionValue(topic, "cursor.getString(0)");
                // Example: a topic with 20 words and 4 games has score 80; with 12 stored rows its
                // progress is 12.
                hashMap.put(topic, new TopicProgress(AppUtils.getWordCount(context, rawQuery.getString(0)) * AppUtils.getGameCount(rawQuery.getString(0)), rawQuery.getInt(1)));
            }
            rawQuery.close();
        } catch (Exception e) {
            System.out.print((Object) e.getMessage());
        }

        // Closed after the catch so the connection is released on both paths.
        readableDatabase.close();
        return hashMap;
    }


}
