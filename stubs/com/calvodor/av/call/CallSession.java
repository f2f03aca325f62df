// Stands in for the call SDK (RKCloud one-to-one calls): the session of one call, whose server
// reply RsResultCallback handles. Nothing in this app places RKCloud one-to-one calls (its voice
// calls go through the chat SDK), so no session is created here.
package com.calvodor.av.call;

import com.calvodor.av.state.CallStates;

class CallSession {
    final String tag = "CallSession";
    final CallStates callStates = new CallStates();
}
