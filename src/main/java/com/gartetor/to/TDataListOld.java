package com.gartetor.to;

import java.util.List;

/**
 * A list reply in the older form: a success flag and the items.
 */
public class TDataListOld<T> {

    /**
     * Read from a JSON boolean, unlike the numeric result of the newer reply forms.
     */
    private boolean result;
    private List<T> data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
