/*
 * Holds one question, its candidate answers and the correct answer, and rejects a null for any
 * argument at construction.
 */
package app.lesson.model;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class QuizQuestion {
    private ArrayList<String> answerList;
    private String correctAnswer;
    private String question;

    /**
     * The list is stored as passed, not copied, and correctAnswer is stored apart from it with no
     * lookup in the list.
     */
    public QuizQuestion(String question, ArrayList<String> answerList, String correctAnswer) {
        Intrinsics.checkNotNullParameter(question, "question");
        Intrinsics.checkNotNullParameter(answerList, "answerList");
        Intrinsics.checkNotNullParameter(correctAnswer, "correctAnswer");
        this.question = question;
        this.answerList = answerList;
        this.correctAnswer = correctAnswer;
    }

    /**
     * Returns the stored list itself, so edits made through it change this question.
     */
    public final ArrayList<String> getAnswerList() {
        return this.answerList;
    }

    public final String getCorrectAnswer() {
        return this.correctAnswer;
    }

    public final String getQuestion() {
        return this.question;
    }
}
