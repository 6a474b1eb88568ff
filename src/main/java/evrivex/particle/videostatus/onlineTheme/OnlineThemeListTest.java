/*
 * Test screen with four buttons that exercise theme and crypto helpers. onCreate styles the
 * window, installs the toolbar, then calls bindViews before bindClickListeners, because the
 * listeners are attached to the fields that bindViews fills. Two buttons send fixed paths under
 * StorageUtils.getAppDir()/ot to the Unity object "commuBridge" through SelectParticleFlow and
 * then close the activity. The other two load a seed through Crypto and either write an encrypted
 * file or log the decrypted text. Crypto exceptions are only printed, and the screen stays open.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.support.Crypto;
import evrivex.particle.videostatus.ui.ToolbarStyler;

public class OnlineThemeListTest extends AppCompatActivity {
    Button startPreviewButton;
    Button assetDemoButton;
    Button saveEncButton;
    Button decryptButton;
    String particleImagePath = "";
    String backImagePath = "";
    String songPath = "";
    String particleBundlePath = "";

    /**
     * loadSeed must run first so that encryptedSeed is set. The string's bytes are encrypted with
     * a null second argument and written to default_music_enc.mp3; if encrypt throws, writeToFile
     * is never reached.
     */
    private void saveEncryptedMusic(){
        Crypto crypto = new Crypto();
        crypto.loadSeed(this);
        try {
            crypto.writeToFile(crypto.encrypt(crypto.encryptedSeed.getBytes(), null), new File(StorageUtils
                    .getAppDir()+ File.separator +"default_music_enc.mp3"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends only the bundle path, unlike applyTheme, which sends the full '>'-separated theme
     * string.
     */
    private void sendParticleBundle(){
        particleBundlePath = StorageUtils.getAppDir()+ File.separator +"ot/Insta_noise.unity3d";
        String message = particleBundlePath;
        LogUtil.logDebug("RRR", "message = "+message);
        UnityPlayer.UnitySendMessage("commuBridge",
                "SelectParticleFlow", message);
        finish();
    }

    private void resolveBackImagePath() {
        backImagePath = StorageUtils.getAppDir() + File.separator + "ot/onbackimg.jpg";
    }

    private void resolveParticleImagePath() {
        particleImagePath = StorageUtils.getAppDir() + File.separator + "ot/onparticleimg.png";
    }

    private void resolveSongPath(){
        songPath = StorageUtils.getAppDir() + File.separator + "ot/onthemsong.mp3";
    }

    /**
     * The three resolve calls must come first, because the message reads those fields and they
     * start as empty strings.
     */
    public void applyTheme(){
        resolveParticleImagePath();
        resolveBackImagePath();
        resolveSongPath();
        particleBundlePath = StorageUtils.getAppDir()+ File.separator +"ot/Insta_noise.unity3d";

        // Fields are joined with '>' and some with '?'. The particle image follows the leading
        // "on>", the bundle path follows "prefabNM?", and the background and song are the last two
        // fields. Inserting or removing a piece moves every later field for the receiver.
        String message = "on>"+particleImagePath+"?0?#FF0055>1.5>15>-1>3>prefabNM?"+
                particleBundlePath+">2>0.5>on>3>on>4>0>50>on>"+
                "Jai Siyaram"
                +">2>0>150>"+
                backImagePath+">"+songPath;

        LogUtil.logDebug("RRR", "message = "+message);
        UnityPlayer.UnitySendMessage("commuBridge",
                "SelectParticleFlow", message);
        finish();
    }

    /**
     * Calls the static Crypto.decrypt on the seed string and logs the result decoded with the
     * platform default charset. If an exception is thrown, dec stays null and the log line is
     * skipped.
     */
    public void showDecryptedString(){
        Crypto crypto = new Crypto();
        crypto.loadSeed(this);
        byte[] dec = null;
        try {
            dec = Crypto.decrypt(crypto.encryptedSeed, null);
            LogUtil.logDebug("DODO","FinalStr = "+new String(dec));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, otherwise findViewById returns null and bindClickListeners
     * would fail.
     */
    public void bindViews(){
        startPreviewButton = (Button) findViewById(R.id.btn_start_preview);
        assetDemoButton = (Button) findViewById(R.id.btn_asset_demo);
        saveEncButton = (Button) findViewById(R.id.btn_save_enc);
        decryptButton = (Button) findViewById(R.id.btn_dec);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersiveWindow(this);
        setContentView(R.layout.activity_online_theme_list_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ToolbarStyler.applyStyle(toolbar, this);

        bindViews();
        setupExtras();
        bindClickListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyImmersiveWindow(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Each listener only delegates, and the two Unity actions also finish the activity.
     */
    public void bindClickListeners(){
        startPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme();
            }
        });
        assetDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendParticleBundle();
            }
        });
        saveEncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEncryptedMusic();
            }
        });
        decryptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDecryptedString();
            }
        });
    }

    public void setupExtras(){

    }
}
