/*
 * Holds a left side and a right side, each with a title and an image, plus counters for pairs
 * matched and pairs in total. The id and the left side are fixed at construction. The right title,
 * the right image and both pair counters can be replaced through setters, so one instance can be
 * kept while its right side and counts change.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class PairedItem {
    private String imageLeft;
    private String imageRight;
    private int leftNumber;
    private int pairsTotal;
    private int rightNumber;
    private int id;
    private int pairsMatched;
    private int bonusNumber;
    private String titleLeft;
    private String titleRight;

    /**
     * Only the four strings are null-checked; the six ints take any value, including negatives,
     * and nothing ties pairsMatched to pairsTotal.
     */
    public PairedItem(int id, String titleLeft, String imageLeft, int leftNumber, int rightNumber, int pairsMatched, String titleRight, String imageRight, int bonusNumber, int pairsTotal) {
        Intrinsics.checkNotNullParameter(titleLeft, "titleLeft");
        Intrinsics.checkNotNullParameter(imageLeft, "imageLeft");
        Intrinsics.checkNotNullParameter(titleRight, "titleRight");
        Intrinsics.checkNotNullParameter(imageRight, "imageRight");
        this.id = id;
        this.titleLeft = titleLeft;
        this.imageLeft = imageLeft;
        this.leftNumber = leftNumber;
        this.rightNumber = rightNumber;
        this.pairsMatched = pairsMatched;
        this.titleRight = titleRight;
        this.imageRight = imageRight;
        this.bonusNumber = bonusNumber;
        this.pairsTotal = pairsTotal;
    }

    public final String getImageLeft() {
        return this.imageLeft;
    }

    public final String getImageRight() {
        return this.imageRight;
    }

    public final int getId() {
        return this.id;
    }

    public final int getPairsMatched() {
        return this.pairsMatched;
    }

    public final int getRightNumber() {
        return this.rightNumber;
    }

    public final int getPairsTotal() {
        return this.pairsTotal;
    }

    public final String getTitleLeft() {
        return this.titleLeft;
    }

    public final String getTitleRight() {
        return this.titleRight;
    }

    /**
     * This setter checks the new string for null as the constructor does, so getTitleRight and
     * getImageRight never return null.
     */
    public final void setImageRight(String imageRight) {
        Intrinsics.checkNotNullParameter(imageRight, "<set-?>");
        this.imageRight = imageRight;
    }

    /**
     * Stores the value with no bounds, so a caller counting matches must keep pairsMatched within
     * pairsTotal itself.
     */
    public final void setPairsMatched(int pairsMatched) {
        this.pairsMatched = pairsMatched;
    }

    public final void setPairsTotal(int pairsTotal) {
        this.pairsTotal = pairsTotal;
    }

    public final void setTitleRight(String titleRight) {
        Intrinsics.checkNotNullParameter(titleRight, "<set-?>");
        this.titleRight = titleRight;
    }
}
