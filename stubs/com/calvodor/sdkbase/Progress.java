// Stands in for the call/meeting SDK's base (RKCloud): a transfer's progress (no request here reports any).
package com.calvodor.sdkbase;

public class Progress {
}
