// Stand-in for the Firebase core event type, which no registry here serves.
// An event as a subscriber delivers it.
package com.google.firebase.a;

public class a {
    private final Object payload;

    public a(Object payload) {
        this.payload = payload;
    }

    // The payload, an instance of the type the event was published under.
    public Object b() {
        return payload;
    }
}
