/*
 * Holds one vocabulary entry. Four values are set once at construction (word, phonetic text, image
 * name and audio name), and alongside them sit study flags and many optional text fields that
 * start empty and are filled through setters. Because the constructor sets every optional string
 * to "", the getters never return null unless a setter stores it. copy() makes a partial duplicate
 * rather than a full clone. The last group of fields serves a sorting game and is set
 * independently of the rest.
 */
package ads.rate;

import android.content.Context;

public final class VocabCard {
    /**
     * favorite and hidden keep Java's false default, while learned and reviewed are also set false
     * explicitly in the constructor; the result is the same.
     */
    private boolean favorite;
    private boolean hidden;
    private boolean learned;
    private boolean reviewed;
    /**
     * word, phonetic, imageName and audioName have no setters, so they keep the constructor's
     * values for the card's whole life.
     */
    private String word;
    private String phonetic;
    private String imageName;
    private String audioName;
    /**
     * The constructor resets translation and every String field below it, down to romanization, to
     * "", so a fresh card reports empty text, not null, for each.
     */
    private String translation;

    private String note;
    private String exampleSentence;
    private String definition;
    private String partOfSpeech;
    private String sentenceAudio;
    private String category;
    private String subcategory;
    private String synonyms;
    private String antonyms;
    private String scene;
    private String scenePhrase;
    private String usage;
    /**
     * imagePath is a separate, settable field; it does not change the fixed imageName.
     */
    private String imagePath;
    private String tag;
    private String hint;
    private String example;
    private String sound;
    private String level;
    private String origin;
    private String reference;
    private String memo;
    private String extra;
    private String detail;
    private String source;
    private String link;
    /**
     * This String field is separate from the constructor's Android Context parameter of the same
     * name; the constructor assigns "" to this one.
     */
    private String context;
    private String extraAudio;
    private String bonus;
    private String tip;
    private String alias;
    private String romanization;

    // For the sorting game: the bucket the card belongs in (its sorting key), whether its topic
    // is one the app does not list, and the remote picture of a card that has no local one.
    private String bucket = "";
    private boolean correctTopic;
    private boolean remote;
    private String remoteName = "";

    /**
     * Only the four named arguments come from the caller, and nothing checks them for null. Every
     * other field gets a fixed starting value, so two cards built from the same arguments start
     * out identical.
     */
    public VocabCard(Context context, String Word, String Phonetic, String imageName, String audioName
    ) {

        this.word = Word;
        this.phonetic = Phonetic;
        this.imageName = imageName;
        this.audioName = audioName;

        this.translation = "";
        this.note = "";
        this.exampleSentence = "";
        this.definition = "";
        this.partOfSpeech = "";
        this.sentenceAudio = "";

        this.category = "";
        this.subcategory = "";
        this.synonyms = "";
        this.antonyms = "";
        this.scene = "";
        this.scenePhrase = "";
        this.usage = "";
        this.imagePath = "";
        this.tag = "";
        this.hint = "";
        this.example = "";
        this.sound = "";
        this.level = "";
        this.origin = "";
        this.reference = "";
        this.memo = "";
        this.extra = "";
        this.detail = "";
        this.source = "";
        this.link = "";
        this.context = "";
        this.extraAudio = "";
        this.bonus = "";
        this.tip = "";
        this.alias = "";
        this.romanization = "";
        this.learned = false;
        this.reviewed = false;


    }

    /**
     * Only the four constructor values, hidden and note are carried over. Favorite, learned,
     * reviewed, translation, the other text fields and the sorting-game fields go back to their
     * starting values. Example: a favorite card with translation "x" and bucket "b" copies as a
     * non-favorite card with empty translation and bucket. The copied strings are shared
     * references, which is harmless because String is immutable.
     */
    public VocabCard copy() {
        VocabCard copy = new VocabCard(null, word, phonetic, imageName, audioName);
        copy.hidden = hidden;
        copy.note = note;
        return copy;
    }

    public String getWord() {
        return word;
    }
    public String getPhonetic() {
        return phonetic;
    }
    public String getImageName() {
        return imageName;
    }
    public String getAudioName() {
        return audioName;
    }
    public String getTranslation() {
        return translation;
    }
    /**
     * Like every setter here, this stores the given value as is, null included, replacing the ""
     * start value.
     */
    public void setTranslation(String translation) {
        this.translation = translation;
    }
    public boolean isFavorite() {
        return favorite;
    }
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLearned() {
        return learned;
    }
    public void setLearned(boolean learned) {
        this.learned = learned;
    }

    public boolean isReviewed() {
        return reviewed;
    }
    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }


    public boolean isHidden() {
        return hidden;
    }
    /**
     * hidden is one of the two mutable values that copy() keeps.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getExampleSentence() {
        return exampleSentence;
    }
    public void setExampleSentence(String exampleSentence) {
        this.exampleSentence = exampleSentence;
    }

    public String getDefinition() {
        return definition;
    }
    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getNote() {
        return note;
    }
    /**
     * note is the only text field besides the four constructor values that copy() carries over.
     */
    public void setNote(String note) {
        this.note = note;
    }
    public String getPartOfSpeech() {
        return partOfSpeech;
    }
    public void setPartOfSpeech(String partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }
    public String getSentenceAudio() {
        return sentenceAudio;
    }
    public void setSentenceAudio(String sentenceAudio) {
        this.sentenceAudio = sentenceAudio;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public String getSubcategory() {
        return subcategory;
    }
    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }
    public String getSynonyms() {
        return synonyms;
    }
    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }
    public String getAntonyms() {
        return antonyms;
    }
    public void setAntonyms(String antonyms) {
        this.antonyms = antonyms;
    }
    public String getScene() {
        return scene;
    }
    public void setScene(String scene) {
        this.scene = scene;
    }
    public String getScenePhrase() {
        return scenePhrase;
    }
    public void setScenePhrase(String scenePhrase) {
        this.scenePhrase = scenePhrase;
    }
    public String getUsage() {
        return usage;
    }
    public void setUsage(String usage) {
        this.usage = usage;
    }
    public String getImagePath() {
        return imagePath;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getHint() {
        return hint;
    }
    public void setHint(String hint) {
        this.hint = hint;
    }
    public String getExample() {
        return example;
    }
    public void setExample(String example) {
        this.example = example;
    }
    public String getSound() {
        return sound;
    }
    public void setSound(String sound) {
        this.sound = sound;
    }
    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }
    public String getOrigin() {
        return origin;
    }
    public void setOrigin(String origin) {
        this.origin = origin;
    }
    public String getReference() {
        return reference;
    }
    public void setReference(String reference) {
        this.reference = reference;
    }
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public String getExtra() {
        return extra;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }

    public String getContext() {
        return context;
    }
    public void setContext(String context) {
        this.context = context;
    }
    public String getExtraAudio() {
        return extraAudio;
    }
    public void setExtraAudio(String extraAudio) {
        this.extraAudio = extraAudio;
    }
    public String getBonus() {
        return bonus;
    }
    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getTip() {
        return tip;
    }
    public void setTip(String tip) {
        this.tip = tip;
    }


    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public String getRomanization() {
        return romanization;
    }
    public void setRomanization(String romanization) {
        this.romanization = romanization;
    }

    public String getBucket() {
        return bucket;
    }
    /**
     * Any string is accepted, null included. A null bucket replaces the "" default, so code that
     * sorts by this key would then need to handle null.
     */
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
    public boolean isCorrectTopic() {
        return correctTopic;
    }
    public void setCorrectTopic(boolean correctTopic) {
        this.correctTopic = correctTopic;
    }
    public boolean isRemote() {
        return remote;
    }
    /**
     * remote and remoteName are set separately, and nothing in this class keeps the flag and the
     * name consistent with each other.
     */
    public void setRemote(boolean remote) {
        this.remote = remote;
    }
    public String getRemoteName() {
        return remoteName;
    }
    /**
     * remoteName starts as "" from its declaration, so a card that is never marked remote reports
     * an empty name.
     */
    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }
}
