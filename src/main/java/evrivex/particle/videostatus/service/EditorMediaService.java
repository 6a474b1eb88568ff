package evrivex.particle.videostatus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evrivex.particle.videostatus.LogUtil;

/**
 * Bound service driven through a Messenger. A client sends what=4 with a Bundle and gets status
 * replies on the message's replyTo.
 */
public class EditorMediaService extends Service {

    /**
     * The handler is created when the service is constructed, which happens on the main thread, so
     * messages are handled on the main looper.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());
    Messenger replyTo;
    String outFilePath;

    public EditorMediaService() {
    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onDestroy() {
    }


    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // 4: run the command array sent by the client
                case 4: {

                    // Replies go to the sender of the latest command. sendCommand dereferences
                    // replyTo, so a command must arrive before any reply is sent.
                    replyTo = msg.replyTo;
                    Bundle b = msg.getData();
                    outFilePath = b.getString("msg_key_out_file_path");
                    LogUtil.logDebug("CMCM", "mOutFilePath = " + outFilePath);
                    // "runcmd" must hold a non-null array, because runCommand reads its length at
                    // once.
                    String cmd[] = b.getStringArray("runcmd");
                    runCommand(cmd);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }


    private void runCommand(String[] cmd) {

        LogUtil.logDebug("CMCM", "cmd size = "+cmd.length);
        for (int i = 0; i < cmd.length; i++) {
            LogUtil.logDebug("CMCM", "cmd[" + i + "] = " + cmd[i]);
        }

        // 5: tells the client the command has started
        sendCommand(5,null);
        // The arguments are joined with single spaces, e.g. {"-i", "a.mp4"} becomes "-i a.mp4".
        String cmdString = "";
        for (int i = 0; i < cmd.length; i++) {
            if (i == 0)
                cmdString += cmd[i];
            else
                cmdString += " " + cmd[i];
        }
    }

    /**
     * A null msg sends only the what code. Otherwise the text travels as the message obj, in a
     * Bundle under "key". A RemoteException is only printed.
     */
    private void sendCommand(int key, String msg){
        try {
            if(msg == null)
                replyTo.send(Message.obtain(null, key));
            else{
                Bundle b = new Bundle();
                b.putString("key", msg);
                replyTo.send(Message.obtain(null, key, b));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
