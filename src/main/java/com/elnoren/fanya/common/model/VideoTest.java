package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * A question shown at a point of a course video (startTime in seconds), with its options.
 */
public class VideoTest {

    /**
     * Seconds from the start of the video: 95 shows the question at 1:35.
     */
    public int startTime;
    public String questionType;
    public String description;
    public ArrayList<Map<String, String>> options;
    public String resourceId;
    public String memberinfo;
    public String errorReportUrl;
}
