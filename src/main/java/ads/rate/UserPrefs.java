/*
 * Reads and writes one user's progress values, sending each accessor either to the
 * ProgressDatabase user vars or to the preferences file. Database-backed setters call
 * AppUtils.initDatabase, fetch the database and write a string with upsertUserVar only when the
 * database is non-null. Their getters read that string back and either parse it with
 * AppUtils.toInt, swap an empty string for a default, or return it as is. Preference-backed
 * accessors open the file on every call and commit each write synchronously. Each migrate method
 * copies one old preference key through a database setter and then deletes the key, so a second
 * call finds nothing to move.
 */
package ads.rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for per-user values kept in two stores. One is the user vars in
 * ProgressDatabase, reached through AppUtils. The other is a private SharedPreferences file
 * named "user_instance_data". Each value lives in one store. The migrate methods move older values
 * from the preferences file into the database.
 */
public final class UserPrefs {

    /**
     * This string is both the preferences file name and the prefix of every key in it, so the
     * score key, for example, is "user_instance_data_score".
     */
    private static final String PREF = "user_instance_data";

    // User Info
    private static final String PREF_USER_ID = PREF + "_user_id";
    /**
     * These four keys are read only by the migrate methods; the live values are kept as database
     * user vars.
     */
    private static final String PREF_USER_AVATAR= PREF + "_user_avatar";
    private static final String PREF_USER_NAME = PREF + "_user_name";
    private static final String PREF_SCORE = PREF + "_score";
    /**
     * If the database is still null after initDatabase, the id is dropped without any error, and
     * the same holds for every database-backed setter here.
     */
    public static void setUserId(Context context, int userId) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            // The database stores every user var as a string, so numbers are written with
            // String.valueOf and read back through AppUtils.toInt.
            progressDatabase.upsertUserVar(UserVar.USER_VAR_ID, String.valueOf(userId));
        }
    }
    /**
     * Unlike the setters, this reads the database without a null check, so it relies on
     * initDatabase having produced one; the other database getters share this precondition.
     */
    public static String getLanguage(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_LANGUAGE);

        // Only an exactly empty stored string falls back to "en"; any other value, even one made
        // of spaces, is returned unchanged.
        if ("".equals(value_from_user_var)) {
            return "en"; // Default English
        } else {
            return value_from_user_var;
        }
    }

    public static void setLanguage(Context context, String language) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_LANGUAGE, language);
        }
    }

    public static int getUserId(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_ID);
        // The id is kept as text, so what callers get is whatever AppUtils.toInt makes of that
        // text.
        return AppUtils.toInt(value_from_user_var);
    }
    public static void setUserAvatar(Context context, String userAvatar) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_AVATAR, userAvatar);
        }
    }
    public static String getUserAvatar(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value = progressDatabase.getUserVarValue(UserVar.USER_VAR_AVATAR);
        // An empty value becomes ".", the same placeholder migrateUserAvatar passes as its
        // getString default, so callers see one marker for "no avatar".
        if ("".equals(value)) {
            return ".";
        } else {
            return value;
        }
    }

    public static void setUserName(Context context, String userName) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_NAME, userName);
        }
    }

    public static String getUserName(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String userName = progressDatabase.getUserVarValue(UserVar.USER_VAR_NAME);
        // An empty name becomes the same "." placeholder used for the avatar.
        if ("".equals(userName)) {
            return ".";
        } else {
            return userName;
        }
    }

    /**
     * This overwrites the total and does not touch the daily tally; addScore is the path that
     * moves both.
     */
    public static void setScore(Context context, int newScore) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_SCORE, String.valueOf(newScore));
        }
    }

    public static int getScore(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_SCORE);
        return AppUtils.toInt(value_from_user_var);
    }

    public static void migrateScore(Context context) {
        // Migrate data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Checking contains first means an absent key leaves any score already in the database
        // alone, instead of overwriting it with 0.
        if (prefs.contains(PREF_SCORE)) {
            int score = prefs.getInt(PREF_SCORE, 0);
            // Writing to the database before removing the key means an interruption between the
            // two steps leaves the key in place for the next call, so the score is not lost.
            setScore(context, score);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_SCORE);
            // commit writes synchronously, so once it returns, contains is false and any later
            // call does nothing.
            editor.commit();
        }
    }

    public static void migrateUserId(Context context) {
        // Migrate data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_USER_ID)) {
            // The 0 default cannot take effect after the contains check; if the key holds a
            // non-int value, getInt throws ClassCastException instead.
            int userId = prefs.getInt(PREF_USER_ID, 0);
            setUserId(context, userId);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_USER_ID);
            editor.commit();
        }
    }

    public static void migrateUserName(Context context) {
        // Migrate data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_USER_NAME)) {
            // The "." default cannot apply here, since contains has already confirmed the key.
            String userName = prefs.getString(PREF_USER_NAME, ".");
            setUserName(context, userName);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_USER_NAME);
            editor.commit();
        }
    }

    public static void migrateUserAvatar(Context context) {
        // Migrate data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_USER_AVATAR)) {
            String userAvatar = prefs.getString(PREF_USER_AVATAR, ".");
            // The moved avatar name reaches the database through setUserAvatar, which takes the
            // same null-checked write path as every other setter.
            setUserAvatar(context, userAvatar);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_USER_AVATAR);
            editor.commit();
        }
    }


    // Gifts
    private static final String PREF_GIFTS = PREF + "_gifts";
    /**
     * Gifts live only in the preferences file and have no database var or migration. This stores
     * the value as given; the floor at zero is applied only in addGifts.
     */
    public static void setGifts(Context context, int newGiftCount) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_GIFTS, newGiftCount);
        editor.commit();
    }

    public static int getGifts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // The contains branch yields the same 0 as getInt's default would, so a missing key and a
        // stored 0 read the same.
        if (prefs.contains(PREF_GIFTS)) {
            return prefs.getInt(PREF_GIFTS, 0);
        } else {
            return 0;
        }
    }
    /**
     * Example: with 3 gifts, addGifts(context, -5) computes -2, raises it to 0 and stores 0; with
     * 3 and +2 it stores 5.
     */
    public static void addGifts(Context context, int value) {
        int gifts = getGifts(context);
        gifts += value;
        if (gifts < 0) {
            gifts = 0;
        }
        setGifts(context, gifts);
    }

    // Daily Score
    private static final String PREF_DAILY_SCORE = PREF + "_daily_score";
    /**
     * The daily score is kept only in preferences, separate from the database total that setScore
     * writes.
     */
    public static void setDailyScore(Context context, int newDailyScore) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_DAILY_SCORE, newDailyScore);
        editor.commit();
    }

    public static int getDailyScore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_DAILY_SCORE)) {
            return prefs.getInt(PREF_DAILY_SCORE, 0);
        } else {
            return 0;
        }
    }
    /**
     * Unlike addGifts there is no floor here, so a negative value can push the daily score below
     * zero; for example, 4 plus -6 stores -2.
     */
    public static void addDailyScore(Context context, int value) {
        int score = getDailyScore(context);
        score += value;
        setDailyScore(context, score);
    }

    /**
     * The database total and the preferences daily tally move by the same amount, total first.
     * Example: with a total of 10 and a daily score of 4, addScore(context, 5) stores 15 and 9.
     * Both use plain int addition with no bounds.
     */
    public static void addScore(Context context, int value) {
        int score = getScore(context);
        score += value;
        setScore(context, score);
        addDailyScore(context, value);
    }

    // Country Quiz preferences
    private static final String PREF_COUNTRY_QUIZ = PREF + "_country_quiz";
    /**
     * The country quiz value is stored only in preferences, and its getter reads a missing key as
     * 0.
     */
    public static void setCountryQuiz(Context context, int newValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_COUNTRY_QUIZ, newValue);
        editor.commit();
    }

    public static int getCountryQuiz(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_COUNTRY_QUIZ)) {
            return prefs.getInt(PREF_COUNTRY_QUIZ, 0);
        } else {
            return 0;
        }
    }

    // Word Game preferences
    private static final String PREF_WORD_GAME = PREF + "_word_game";
    public static void setWordGame(Context context, int newValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_WORD_GAME, newValue);
        editor.commit();
    }

    public static int getWordGame(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_WORD_GAME)) {
            // Both a missing key and getInt's fallback give -1, not the 0 used by the other
            // preference getters, so a stored 0 stays distinct from "never set".
            return prefs.getInt(PREF_WORD_GAME, -1);
        } else {
            return -1;
        }
    }

    // Number Course
    public final static void setNumberCourse(Context context, int value) {
        // The number course has only a database var; this class defines no preferences key or
        // migration for it.
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_NUMBER_COURSE, String.valueOf(value));
        }
    }
    public final static int getNumberCourse(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_NUMBER_COURSE);
        return AppUtils.toInt(value_from_user_var);
    }


    // Vocab Course
    private final static String PREF_VOCAB_COURSE = PREF + "_vocab_course";
    public final static void setVocabCourse(Context context, int value) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_VOCAB_COURSE, String.valueOf(value));
        }
    }
    public final static int getVocabCourse(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_VOCAB_COURSE);
        return AppUtils.toInt(value_from_user_var);
    }
    public final static void migrateVocabCourse(Context context) {
        // Migrate data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_VOCAB_COURSE)) {
            int number = prefs.getInt(PREF_VOCAB_COURSE, 0);
            // The old int goes through setVocabCourse, which stores it as text in the database.
            setVocabCourse(context, number);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_VOCAB_COURSE);
            editor.commit();
        }
    }


    // Preschoolers
    public final static void setPreschoolers(Context context, int value) {
        // The preschoolers value and its scene are separate database vars from the preschool pair
        // further down, each with its own UserVar key.
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_PRESCHOOLERS, String.valueOf(value));
        }
    }
    public final static int getPreschoolers(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_PRESCHOOLERS);
        return AppUtils.toInt(value_from_user_var);
    }

    // Preschoolers Scene
    public final static void setPreschoolersScene(Context context, int score) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_PRESCHOOLERS_SCENE, String.valueOf(score));
        }
    }
    public final static int getPreschoolersScene(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_PRESCHOOLERS_SCENE);
        return AppUtils.toInt(value_from_user_var);
    }


    // Expression Course Preferences
    private static final String PREF_EXPRESSION_COURSE = PREF + "_expression_course";
    /**
     * The expression course is kept only in preferences; its getter reads a missing key as 0.
     */
    public static void setExpressionCourse(Context context, int newValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_EXPRESSION_COURSE, newValue);
        editor.commit();
    }

    public static int getExpressionCourse(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_EXPRESSION_COURSE)) {
            return prefs.getInt(PREF_EXPRESSION_COURSE, 0);
        } else {
            return 0;
        }
    }


    // Preschool
    private final static String PREF_VOCAB_COURSE_PRE = PREF + "_vocab_course_pre";
    public final static void setPreschool(Context context, int value) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_PRESCHOOL, String.valueOf(value));
        }
    }
    public final static int getPreschool(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_PRESCHOOL);
        return AppUtils.toInt(value_from_user_var);
    }
    public final static void migrateVocabCoursePre(Context context) {
        // Migrate data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_VOCAB_COURSE_PRE)) {
            int number = prefs.getInt(PREF_VOCAB_COURSE_PRE, 0);
            // The old value is written through setPreschool, so it becomes the preschool var.
            setPreschool(context, number);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_VOCAB_COURSE_PRE);
            editor.commit();
        }
    }

    // Preschool Scene
    public final static void setPreschoolScene(Context context, int score) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_PRESCHOOL_SCENE, String.valueOf(score));
        }
    }
    public final static int getPreschoolScene(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_PRESCHOOL_SCENE);
        return AppUtils.toInt(value_from_user_var);
    }


    // Vocabulary Course Scene
    private static final String PREF_VOCAB_COURSE_SCENE = PREF + "_vocab_course_scene";
    public static void setVocabCourseScene(Context context, int value) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_VOCAB_COURSE_SCENE, String.valueOf(value));
        }
    }

    public final static int getVocabCourseScene(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_VOCAB_COURSE_SCENE);
        return AppUtils.toInt(value_from_user_var);
    }

    public final static void migrateVocabCourseScene(Context context) {
        // Migrate course data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_VOCAB_COURSE_SCENE)) {
            int score = prefs.getInt(PREF_VOCAB_COURSE_SCENE, 0);
            setVocabCourseScene(context, score);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_VOCAB_COURSE_SCENE);
            editor.commit();
        }
    }
    public final static void migrateVocabCourseScenePre(Context context) {
        // Migrate data from old preferences store into the preschool scene value of the new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // The key is built locally rather than kept as a field. It extends PREF_VOCAB_COURSE_SCENE
        // with "_pre", and because contains matches whole keys, migrateVocabCourseScene never
        // picks this one up.
        String PREF_VOCAB_COURSE_SCENE_PRE = PREF + "_vocab_course_scene_pre";
        if (prefs.contains(PREF_VOCAB_COURSE_SCENE_PRE)) {
            int score = prefs.getInt(PREF_VOCAB_COURSE_SCENE_PRE, 0);
            setPreschoolScene(context, score);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_VOCAB_COURSE_SCENE_PRE);
            editor.commit();
        }
    }

    // Hide Ads
    public static void setHideAds(Context context, int value) {
        // The hide-ads flag is an int stored as text, and getHideAds parses it back with
        // AppUtils.toInt, so callers compare numbers, not strings.
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.HIDE_ADS, String.valueOf(value));
        }
    }

    public static int getHideAds(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value = progressDatabase.getUserVarValue(UserVar.HIDE_ADS);
        return AppUtils.toInt(value);
    }

    // Last Visited ID List
    public static void setLastVisitedIdList(Context context, String value) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.LAST_VISITED_ID_LIST, value);
        }
    }

    public static String getLastVisitedIdList(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        // The stored string is returned as is, with no fallback for an empty value, unlike
        // getUserName and getUserAvatar.
        return progressDatabase.getUserVarValue(UserVar.LAST_VISITED_ID_LIST);
    }

    // Last Visited Moral Story
    public static void setLastVisitedMoralStory(Context context, String value) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.LAST_VISITED_MORAL_STORY, value);
        }
    }

    public static String getLastVisitedMoralStory(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        // Like the visited id list, the moral story is returned raw, so callers must handle an
        // empty value themselves.
        return progressDatabase.getUserVarValue(UserVar.LAST_VISITED_MORAL_STORY);
    }
    /**
     * This key is read only by migrateAbcCourse; the live value is USER_VAR_ABC_COURSE in the
     * database.
     */
    private final static String PREF_ABC_COURSE = PREF + "_abc_course";
    public final static void setAbcCourse(Context context, int value) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        if (progressDatabase != null) {
            progressDatabase.upsertUserVar(UserVar.USER_VAR_ABC_COURSE, String.valueOf(value));
        }
    }
    public final static int getAbcCourse(Context context) {
        AppUtils.initDatabase(context);
        ProgressDatabase progressDatabase = AppUtils.getProgressDatabase();
        String value_from_user_var = progressDatabase.getUserVarValue(UserVar.USER_VAR_ABC_COURSE);
        return AppUtils.toInt(value_from_user_var);
    }
    public final static void migrateAbcCourse(Context context) {
        // Migrate data from old preferences store into new database
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_ABC_COURSE)) {
            int number = prefs.getInt(PREF_ABC_COURSE, 0);
            // setAbcCourse writes the moved int as text before the key is removed below, following
            // the same order as the other migrations.
            setAbcCourse(context, number);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PREF_ABC_COURSE);
            editor.commit();
        }
    }
}
