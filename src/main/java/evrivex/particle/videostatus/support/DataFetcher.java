package evrivex.particle.videostatus.support;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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
    DatabaseReference reference;

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public void fetchAdConfig() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The ad config is read from version_name_1dot9/AdConfigData. Calling this again replaces
        // the stored reference.
        reference = database.getReference().getRoot().child("version_name_1dot9").child("AdConfigData");

        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node is only logged and the listener is not called, so callers get no
                // callback in that case.
                if (dataSnapshot.getValue() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    AdPlatformState platformState = dataSnapshot.getValue(AdPlatformState.class);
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
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.getMessage());

            }
        });


    }

    public void fetchShareTags() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().getRoot().child("share_video_tags").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    // The tags arrive as one string, passed on without a null check.
                    String str = dataSnapshot.getValue(String.class);

                    if (listener != null) {
                        listener.onTagsLoaded(str);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.getMessage());

            }
        });

    }

    public void fetchThemeList() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().getRoot().child("suffle_theme_list_for").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    ArrayList<String> themes = new ArrayList<>();
                    // Values are added in iteration order without null checks. A node with no
                    // children gives an empty list.
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String str = data.getValue(String.class);
                        themes.add(str);
                    }
                    if (listener != null)
                        listener.onThemesLoaded(themes);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.getMessage());

            }
        });

    }

    public void fetchLatestApp() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().getRoot().child("LatestApp").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    LogUtil.logDebug("DDD", "The child doesn't exist");
                } else {
                    LogUtil.logDebug("DDD", "Yes The child is exist");
                    AppVersionInfo str = dataSnapshot.getValue(AppVersionInfo.class);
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
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logDebug("DDD", "onCancelled() called ");
                LogUtil.logDebug("DDD", "databaseError = " + databaseError.getMessage());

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
