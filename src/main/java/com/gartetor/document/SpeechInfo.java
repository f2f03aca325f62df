package com.gartetor.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One speech recognition result: sentence number ("sn"), whether it is the last ("ls"), its
 * begin and end ("bg", "end") and its words ("ws").
 */
public class SpeechInfo {
    private int numberOfSententce;
    private boolean lastSententce;
    private int begin;
    private int end;
    /**
     * The list starts empty and is never null. getWords returns the live list, not a copy, and
     * addWords appends in call order.
     */
    private List<WordInfo> words = new ArrayList<WordInfo>();

    public void setNumberOfSententce(int numberOfSententce) {
        this.numberOfSententce = numberOfSententce;
    }

    public void setLastSententce(boolean lastSententce) {
        this.lastSententce = lastSententce;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public List<WordInfo> getWords() {
        return words;
    }

    public void addWords(WordInfo word) {
        words.add(word);
    }
}
