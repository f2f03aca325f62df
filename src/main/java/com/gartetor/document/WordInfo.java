package com.gartetor.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One word slot of a speech recognition result ("ws"): where it begins and its candidate
 * words ("cw").
 */
public class WordInfo {
    private int begin;
    /**
     * The list starts empty; getChineseWordInfos returns the live list, so callers' changes show
     * here.
     */
    private List<ChineseWordInfo> chineseWordInfos = new ArrayList<ChineseWordInfo>();

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public List<ChineseWordInfo> getChineseWordInfos() {
        return chineseWordInfos;
    }

    public void addChineseWordInfos(ChineseWordInfo info) {
        chineseWordInfos.add(info);
    }
}
