package evrivex.particle.videostatus.support;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.f_2;
import com.google.firebase.database.o;

import java.util.ArrayList;
import java.util.Arrays;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.support.model.AdPlatformState;
import evrivex.particle.videostatus.support.model.AppVersionInfo;

/**
 * Reads app settings from the Firebase Realtime Database and reports them to a single listener.
 * Results are dropped when no listener is set.
 */
public class DataFetcher {

    /**
     * Only one listener is kept; setListener replaces the previous one.
     */
    DataListener listener;
    c_2 reference;

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public void fetchAdConfig() {

        f_2 database = f_2.c();
        // The ad config is read from version_name_1dot9/AdConfigData. Calling this again replaces
        // the stored reference.
        reference = database.a().e().a("version_name_1dot9").a("AdConfigData");

        reference.a(new o() {
            @Override
            public void a(a_2 dataSnapshot) {
                // A missing node is only logged and the listener is not called, so callers get no
                // callback in that case.
                if (dataSnapshot.d() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    AdPlatformState platformState = dataSnapshot.a(AdPlatformState.class);
                    // When no AdPlatformState comes back, nothing is reported.
                    if (platformState != null) {
                        LogUtil.logDebug("DDD", "Ad Status = " + platformState.isStatus());
                        LogUtil.logDebug("DDD", "ActivePlatform = " + platformState.getActivePlatform());

                        String platforms = platformState.getActivePlatform();

                        // Multiple platforms are separated by '?'
                        ArrayList<String> platform = new ArrayList<>();
                        // Null or empty gives an empty list, and "a" gives [a]. "a?b" gives [a,
                        // b], and "a??b" gives [a, "", b]. "a?" gives [a] because split drops
                        // trailing empty strings. The '?' is escaped because split takes a regex.
                        if (platforms != null && !platforms.isEmpty()) {
                            if (platforms.contains("?")) {
                                platform = new ArrayList<>(Arrays.asList(platforms.split("\\?")));
                            } else
                                platform.add(platforms);
                        }


                        // Constructing AdConfig already notifies started AdSettingsActivity
                        // instances, before this listener runs.
                        AdConfig config = new AdConfig(platformState.isStatus(), platform, platformState.getMyAdPlacementMembers());

                        if (listener != null) {
                            listener.onAdConfigLoaded(config);
                        }

                    }

                }
            }

            @Override
            public void a(b_2 databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.b());

            }
        });


    }

    public void fetchShareTags() {

        f_2 database = f_2.c();
        database.a().e().a("share_video_tags").a(new o() {
            @Override
            public void a(a_2 dataSnapshot) {
                if (dataSnapshot.d() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    // The tags arrive as one string, passed on without a null check.
                    String str = dataSnapshot.a(String.class);

                    if (listener != null) {
                        listener.onTagsLoaded(str);
                    }
                }
            }

            @Override
            public void a(b_2 databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.b());

            }
        });

    }

    public void fetchThemeList() {

        f_2 database = f_2.c();
        database.a().e().a("suffle_theme_list_for").a(new o() {
            @Override
            public void a(a_2 dataSnapshot) {
                if (dataSnapshot.d() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    ArrayList<String> themes = new ArrayList<>();
                    // Values are added in iteration order without null checks. A node with no
                    // children gives an empty list.
                    for (a_2 data : dataSnapshot.a()) {
                        String str = data.a(String.class);
                        themes.add(str);
                    }
                    if (listener != null)
                        listener.onThemesLoaded(themes);
                }
            }

            @Override
            public void a(b_2 databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.b());

            }
        });

    }

    public void fetchLatestApp() {

        f_2 database = f_2.c();
        database.a().e().a("LatestApp").a(new o() {
            @Override
            public void a(a_2 dataSnapshot) {
                if (dataSnapshot.d() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    AppVersionInfo str = dataSnapshot.a(AppVersionInfo.class);
                    // Nothing is reported when no AppVersionInfo comes back.
                    if (str != null) {
                        LogUtil.logDebug("DDD", "AppVerName = " + str.getAppVerName());
                        LogUtil.logDebug("DDD", "WhatsNew = " + str.getWhatsNew());

                        if (listener != null) {
                            listener.onLatestAppLoaded(str);
                        }
                    }

                }
            }

            @Override
            public void a(b_2 databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.b());

            }
        });
    }

    public interface DataListener {

        void onAdConfigLoaded(AdConfig config);

        void onTagsLoaded(String tags);

        void onThemesLoaded(ArrayList<String> list);

        void onLatestAppLoaded(AppVersionInfo info);

    }
}
