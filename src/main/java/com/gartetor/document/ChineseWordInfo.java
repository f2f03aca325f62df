package com.gartetor.document;

/**
 * A candidate word of a speech recognition result ("w") and its score ("sc").
 */
public class ChineseWordInfo {
    /**
     * The word starts as null and the score as 0 until the setters run.
     */
    private String word;
    private int score;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
