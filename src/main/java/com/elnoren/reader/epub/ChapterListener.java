package com.elnoren.reader.epub;

import java.util.List;

/**
 * Callbacks for when the chapter list finishes loading and when the user picks a chapter.
 */
public interface ChapterListener {

    /**
     * 当章节加载完成时
     *
     * @param chapters 章节信息
     */
    public void onChaptersLoaded(List<ChapterInfo> chapters);

    /**
     * 当选择一个章节时
     *
     * @param chapterInfo 章节信息
     */
    public void onChapterSelected(ChapterInfo chapterInfo);

}
