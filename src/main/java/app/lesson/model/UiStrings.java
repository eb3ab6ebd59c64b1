/*
 * Holds twenty-eight text slots, text1 through text28, each a String that starts empty and has its
 * own getter and setter. Every setter rejects null before it stores anything. Because the fields
 * are private and start as empty strings, no getter can return null. The members are not in
 * numeric order, so find a slot by its number, not by where it sits.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class UiStrings {
    /**
     * Starting every slot at an empty string means an unset slot reads as empty rather than null,
     * so code that asks whether a slot was filled must compare with the empty string, since null
     * never appears.
     */
    private String text1 = "";
    private String text10 = "";
    private String text11 = "";
    private String text12 = "";
    private String text13 = "";
    private String text14 = "";
    private String text15 = "";
    private String text16 = "";
    private String text17 = "";
    private String text18 = "";
    private String text19 = "";
    /**
     * The fields are listed in string sort order, so text2 follows text19 and text3 follows
     * text28; the number, not the position, identifies a slot.
     */
    private String text2 = "";
    private String text20 = "";
    private String text21 = "";
    private String text22 = "";
    private String text23 = "";
    private String text24 = "";
    private String text25 = "";
    private String text26 = "";
    private String text27 = "";
    private String text28 = "";
    private String text3 = "";
    private String text4 = "";
    private String text5 = "";
    private String text6 = "";
    private String text7 = "";
    private String text8 = "";
    private String text9 = "";

    /**
     * getText25 and getText7 sit apart from the other getters but work the same way, returning the
     * stored string.
     */
    public final String getText25() {
        return this.text25;
    }

    public final String getText7() {
        return this.text7;
    }

    /**
     * Each setter checks its argument with Intrinsics.checkNotNullParameter, which throws on null
     * before the field is touched, so a failed call keeps the previous text.
     */
    public final void setText1(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text1 = text;
    }

    /**
     * A setter stores the string as given, so empty, blank or untrimmed text is accepted, and a
     * second call simply replaces the first value.
     */
    public final void setText19(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text19 = text;
    }

    public final void setText28(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text28 = text;
    }

    public final void setText22(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text22 = text;
    }

    public final void setText24(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text24 = text;
    }

    public final void setText9(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text9 = text;
    }

    public final void setText16(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text16 = text;
    }

    /**
     * No setter depends on another, so the slots can be filled in any order and any subset can
     * stay empty.
     */
    public final void setText2(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text2 = text;
    }

    public final void setText3(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text3 = text;
    }

    public final void setText23(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text23 = text;
    }

    public final void setText8(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text8 = text;
    }

    public final void setText26(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text26 = text;
    }

    public final void setText10(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text10 = text;
    }

    public final void setText11(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text11 = text;
    }

    public final void setText12(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text12 = text;
    }

    public final void setText14(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text14 = text;
    }

    /**
     * Strings are immutable, so the stored reference can be shared with callers without their
     * being able to change this slot.
     */
    public final void setText20(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text20 = text;
    }

    public final void setText21(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text21 = text;
    }

    public final void setText27(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text27 = text;
    }

    public final void setText4(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text4 = text;
    }

    public final void setText17(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text17 = text;
    }

    public final void setText13(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text13 = text;
    }

    public final void setText5(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text5 = text;
    }

    public final void setText15(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text15 = text;
    }

    public final void setText18(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text18 = text;
    }

    public final void setText6(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text6 = text;
    }

    /**
     * As with every other setter, setText25 replaces only its own slot, and getText25 near the top
     * returns what it stored.
     */
    public final void setText25(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text25 = text;
    }

    public final void setText7(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text7 = text;
    }

    /**
     * Getters do no lookup or fallback; a slot that was never set returns the empty string it
     * started with.
     */
    public final String getText1() {
        return this.text1;
    }

    public final String getText19() {
        return this.text19;
    }

    public final String getText28() {
        return this.text28;
    }

    public final String getText22() {
        return this.text22;
    }

    public final String getText24() {
        return this.text24;
    }

    public final String getText9() {
        return this.text9;
    }

    public final String getText16() {
        return this.text16;
    }

    public final String getText2() {
        return this.text2;
    }

    public final String getText3() {
        return this.text3;
    }

    public final String getText23() {
        return this.text23;
    }

    public final String getText8() {
        return this.text8;
    }

    public final String getText26() {
        return this.text26;
    }

    /**
     * Each call returns the current reference, so reading before and after a setter call gives the
     * old text and then the new text.
     */
    public final String getText10() {
        return this.text10;
    }

    public final String getText11() {
        return this.text11;
    }

    public final String getText12() {
        return this.text12;
    }

    public final String getText14() {
        return this.text14;
    }

    public final String getText20() {
        return this.text20;
    }

    public final String getText21() {
        return this.text21;
    }

    public final String getText27() {
        return this.text27;
    }

    public final String getText4() {
        return this.text4;
    }

    public final String getText17() {
        return this.text17;
    }

    public final String getText13() {
        return this.text13;
    }

    public final String getText5() {
        return this.text5;
    }

    public final String getText15() {
        return this.text15;
    }

    public final String getText18() {
        return this.text18;
    }

    /**
     * getText6 is the last getter, and together with getText25 and getText7 above, each of the
     * twenty-eight slots has exactly one getter.
     */
    public final String getText6() {
        return this.text6;
    }
}
