// Stand-in for Firebase Crashlytics (not available here): recordException keeps each non-fatal in
// `recorded`, where a run or a test can read it; nothing is sent.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    public static final List<Throwable> recorded = new ArrayList<>();
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        recorded.add(throwable);
    }
}
