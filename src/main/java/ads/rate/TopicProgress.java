/*
 * Pairs a topic's maximum score, words times games, with its recorded progress row count, as
 * filled by getTopicProgress.
 */
package ads.rate;

public final class TopicProgress {
    private int progress;
    private int score;

    public TopicProgress(int score, int progress) {
        this.score = score;
        this.progress = progress;
    }

    public final int getScore() {
        return this.score;
    }

    public final int getProgress() {
        return this.progress;
    }
}
