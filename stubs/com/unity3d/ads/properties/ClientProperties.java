// Stand-in for com.unity3d.ads.properties.ClientProperties (Unity Ads SDK, not available): gives
// the running application's context, read from the framework's current application.
package com.unity3d.ads.properties;

import android.content.Context;

public class ClientProperties {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
