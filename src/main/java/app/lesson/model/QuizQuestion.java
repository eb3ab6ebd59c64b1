package app.lesson.model;

import java.util.ArrayList;

import l8.k_2;

/**
 * One question with its answer choices and the correct answer. Nothing here requires correctAnswer
 * to appear in answerList. The list is stored and returned as the same object.
 */
public final class QuizQuestion {
    private ArrayList<String> answerList;
    private String correctAnswer;
    private String question;

    public QuizQuestion(String question, ArrayList<String> answerList, String correctAnswer) {
        k_2.e(question, "question");
        k_2.e(answerList, "answerList");
        k_2.e(correctAnswer, "correctAnswer");
        this.question = question;
        this.answerList = answerList;
        this.correctAnswer = correctAnswer;
    }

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
