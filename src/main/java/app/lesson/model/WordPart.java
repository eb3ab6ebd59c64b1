package app.lesson.model;

import l8.k_2;

public final class WordPart {
    private String pic;
    private String sound;
    private String word;

    /**
     * The parameter order is word, pic, sound, and positional callers must follow it.
     */
    public WordPart(String word, String pic, String sound) {
        k_2.e(word, "word");
        k_2.e(pic, "pic");
        k_2.e(sound, "sound");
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
