/*
 * Keys for the Data2 table: each constant's number is written into Col1 and concatenated directly
 * into ProgressDatabase SQL. Stored rows are found by that number, so values must stay unique and
 * unchanged.
 */
package ads.rate;

public enum UserVar {
    BOOKMARK_TOPIC(0),
    USER_VAR_SCORE(1),
    USER_VAR_NAME(2),
    USER_VAR_ID(3),
    USER_VAR_VOCAB_COURSE(4),
    USER_VAR_VOCAB_COURSE_SCENE(5),
    USER_VAR_PRESCHOOL(6),
    USER_VAR_PRESCHOOL_SCENE(7),
    USER_VAR_GIFTS(8),
    USER_VAR_AVATAR(9),
    USER_VAR_ABC_COURSE(10),
    USER_VAR_NUMBER_COURSE(11),
    USER_VAR_PRESCHOOLERS(12),
    USER_VAR_PRESCHOOLERS_SCENE(13),
    USER_LANGUAGE(14),
    HIDE_ADS(15),
    LAST_VISITED_ID_LIST(16),
    TRACE_PATH(17),
    WORD_DETECTIVE_PROGRESS(18),
    WORD_ADVENTURE_PROGRESS(19),
    LAST_VISITED_MORAL_STORY(20),
    LESSON_BUILDER_ID(21),
    LESSON_BUILDER_WELCOME_PAGE(22),
    SPEAKING_TOPICS(23),
    SPEAKING_USER_LANGUAGE(24);

    private int value;

    UserVar(int val) {
        this.value = val;
    }

    public final int getValue() {
        return this.value;
    }
}
