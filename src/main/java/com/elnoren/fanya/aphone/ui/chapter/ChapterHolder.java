package com.elnoren.fanya.aphone.ui.chapter;

/**
 * The chapter a mission opens, handed to the chapter pager (KnowledgePagerActivity) outside the
 * intent.
 */
public class ChapterHolder {

    /**
     * A static handoff: set it before starting the pager. It is lost when the process dies.
     */
    public static String chapterId;
}
