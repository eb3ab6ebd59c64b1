/*
 * Holds one piece of a compound word: its text, its picture and its sound, all non-null and fixed
 * at construction.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class WordPart {
    private String pic;
    private String sound;
    private String word;

    /**
     * The null checks run in argument order, so word is tested first.
     */
    public WordPart(String word, String pic, String sound) {
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(pic, "pic");
        Intrinsics.checkNotNullParameter(sound, "sound");
        this.word = word;
        this.pic = pic;
        this.sound = sound;
    }

    public final String getPic() {
        return this.pic;
    }

    public final String getWord() {
        return this.word;
    }
}
