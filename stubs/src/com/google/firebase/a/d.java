// Stand-in for the Firebase core event subscriber, which no registry here serves.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {
    // Hands every later event published under type to handler, run on executor.
    void a(Class<?> type, Executor executor, b handler);
}
