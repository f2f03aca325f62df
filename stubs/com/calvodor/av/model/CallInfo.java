// Stands in for the call SDK (RKCloud one-to-one calls): what is known of one call, and the steps
// it went through.
package com.calvodor.av.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CallInfo {
    public String callId;
    public int failCode;
    public String rsAddress;
    public String tcpAddress;
    public String wssAddress;
    public String tlsAddress;
    public String iceServer;
    public String authName;
    public String authPassword;
    public int registerId = -1;
    /** Each step by name: true once it succeeded, false when it failed, null while under way. */
    public final Map<String, Boolean> steps = new LinkedHashMap<>();

    public void recordStep(String step) {
        steps.put(step, null);
    }

    public void recordStep(String step, boolean success) {
        steps.put(step, success);
    }
}
