// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase instance id, not served by the
// registry here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
