package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * The reply of the PPT list: the result flag, the messages and one page of slide shows.
 */
public class ClassTaskData {

    private int result;
    private String msg;
    private String errorMsg;
    private Page data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Page getData() {
        return data;
    }

    public static class Page {
        /**
         * totalCount counts every slide show while list holds only this page, so list can be
         * shorter.
         */
        private int totalCount;
        private List<ClassPPT> list;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ClassPPT> getList() {
            return list;
        }
    }
}
