/*
 * Reports whether the device has an active network, optionally telling the user with a short Toast
 * when it does not; checkConnectivity2 wraps isConnected and adds debug logging and the Toast.
 */
package evrivex.particle.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import evrivex.particle.videostatus.LogUtil;

public class NetworkUtils {

    public static boolean checkConnectivity2(Context mContext, boolean showToast){
        boolean connection = false;
        LogUtil.logDebug("NET","checkConnectivity() start");
        if (isConnected(mContext)){
            connection = true;
            LogUtil.logDebug("NET","checkConnectivity() End true");
        }else {
            if(showToast){
                Toast.makeText(mContext, "Data/Wifi Not Available", Toast.LENGTH_SHORT).show();
            }
            LogUtil.logDebug("NET","checkConnectivity() End false");
        }
        return connection;
    }




    public static boolean isConnected(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Only tests that an active NetworkInfo exists, where null means no default network; that
        // network's connected state is not examined.
        return (activeNetwork != null);
    }




}
