// Stand-in for com.google.firebase.iid.InstanceIdResult: the code names it by this obfuscated
// name (a = getToken).
package com.google.firebase.iid;

public interface a {
    String a();
}
