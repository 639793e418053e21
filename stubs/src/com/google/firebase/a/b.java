// Stand-in for the Firebase core event handler type, which no registry here serves.
package com.google.firebase.a;

public interface b {
    void a(a event);
}
