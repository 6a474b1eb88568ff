/*
 * Runs the font picker shown over the Unity editor: it builds the panel view, fetches or restores
 * the font list, shows it in a three-column grid, downloads font files and sends the chosen font
 * to Unity. The constructor registers a local broadcast receiver for download events. inflatePanel
 * must run before openPanel or any click, since every other method uses the views it binds.
 * openPanel must run before a network load because it creates the static Retrofit service.
 * Download broadcasts find their row by comparing each bean's local file path with the path
 * carried in the intent.
 */
package evrivex.particle.videostatus.fonts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import broadcast.download.BroadcastActions;
import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.networkFont.FontBeans;
import evrivex.particle.network.networkFont.FontWithStatus;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.AccessoriMessage;
import evrivex.particle.videostatus.GridSpacingDecoration;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.ads.AdManager;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.download.FileDownloadTask;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NativeAdHolder;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FontPanel implements FontAdapter.FontSelectListener {

	RelativeLayout panelRoot;
	TextView noInternetText, loadingText;
	ImageView slideArrow, closeButton;
	NativeAdView adView;
	LocalBroadcastManager broadcastManager;
	NetConstants netConstants;
	UnityPlayerChild activity;
	RecyclerView fontList;
	RelativeLayout container;
	FontAdapter adapter;
	/**
	 * The adapter is built from this list, and the download callbacks treat its indices as adapter
	 * positions.
	 */
	ArrayList<FontBeans> fonts;
	/**
	 * Static, so all panels share it. It is created once, on the first openPanel, with the ad key
	 * read at that time.
	 */
	static AccessoriDataService fontService;
	/**
	 * When true, finished-download broadcasts fall through every branch and are ignored, so the
	 * row keeps its progress controls.
	 */
	public boolean suppressProgress = false;
	/**
	 * Limits the panel to one bound native ad. It is set either by applyAdsIfReady or by the
	 * ads-loaded listener in inflatePanel.
	 */
	boolean adDataApplied = false;
	/**
	 * Assigned in showFontList. The download callbacks use it to turn a list index into a
	 * RecyclerView child index.
	 */
	GridLayoutManager layoutManager;

	private BroadcastReceiver receiver;//broadcast

	/**
	 * Takes the editor layout as the parent that inflatePanel adds to, and starts listening for
	 * download broadcasts at once. unregisterReceiver is the matching call.
	 */
	public FontPanel(UnityPlayerChild activity) {
		this.activity = activity;
		container = activity.getEditorSourceLayout();
		registerReceiver();
	}


	/**
	 * The no-internet text also acts as a retry button: tapping it brings back the loading state
	 * and runs loadFontList again.
	 */
	private void bindClickListeners() {

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePanel();
			}
		});

		noInternetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noInternetText.setVisibility(View.GONE);
				fontList.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
				loadFontList();
			}
		});		
	}
	
	/**
	 * Picks a source in order. An adapter that already has rows is reused. If AppState.fontsLoaded
	 * is set, the cache file is read. Otherwise a network call is made when connected, and the
	 * cache is the fallback when offline. With NetConstants.enabled off the request has no body;
	 * with it on, the client id and secret are sent.
	 */
	private void loadFontList() {
		if (adapter != null && adapter.getItemCount() > 0) {
			LogUtil.logDebug("RRR", "Font Data List Already loaded");
			loadingText.setVisibility(View.GONE);
		} else {
			if (AppState.fontsLoaded) {
				loadLocalFonts();
			} else if (NetworkUtils.checkConnectivity2(activity, true)) {
				LogUtil.logDebug("RRR", "Load Online Font Data List");
				Call<FontWithStatus> call;
				if (!NetConstants.enabled) {
					call = fontService.getFontsData();
				} else {
					call = fontService.getFontsData(new BaseRequestPera(netConstants.getClientId(),netConstants.getSecret()));
				}
				// Retrofit on Android delivers these callbacks on the main thread, which is why
				// they can touch views directly.
				call.enqueue(new Callback<FontWithStatus>() {
					@Override
					public void onResponse(Call<FontWithStatus> call, Response<FontWithStatus> response) {
						LogUtil.logDebug("RRR", "response = " + response.raw().toString());
						// A non-2xx status goes to the retry state, not to the cached list.
						if (response.isSuccessful()) {
							onFontListReceived(response.body());
						} else {
							Toast.makeText(activity, "Fonts list request failed.", Toast.LENGTH_SHORT).show();
							noInternetText.setVisibility(View.VISIBLE);
							fontList.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Call<FontWithStatus> call, Throwable t) {
						Toast.makeText(activity, "Fonts list request UnKnown error.", Toast.LENGTH_SHORT).show();
						noInternetText.setVisibility(View.VISIBLE);
						fontList.setVisibility(View.GONE);
						loadingText.setVisibility(View.GONE);
					}
				});
			} else {
				loadLocalFonts();
			}
		}
	}

	/**
	 * Handles ads that finished loading before the panel opened. The listener in inflatePanel
	 * handles ads that arrive while the panel is visible.
	 */
	private void applyAdsIfReady() {
		if (!adDataApplied) {
			AdManager task = activity.getAdManager();
			if (task != null) {
				NativeAdHolder holder = task.nextAd();
				if (holder != null) {
					populateNativeAd(holder.getNativeAd());
					adDataApplied = true;
				}
			}
		}
	}


	/**
	 * Counterpart of the registration made in the constructor.
	 */
	public void unregisterReceiver(){
		broadcastManager.unregisterReceiver(receiver);
	}

	/**
	 * Hides the panel on the UI thread, but the Unity message is sent at once from the calling
	 * thread. INVISIBLE, not GONE, keeps the view's size in the layout.
	 */
	public void closePanel() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				panelRoot.setVisibility(View.INVISIBLE);
			}
		});

		UnityPlayer.UnitySendMessage("commuBridge", "closeAndyOpenMorePanels", ""); 
	}


	/**
	 * Refreshes netConstants on every open but builds the service only once. The view work is
	 * posted to panelRoot after the hop to the UI thread, so it runs in a later message. Each open
	 * resets the layout params and the three status views before loading.
	 */
	public void openPanel(){
		netConstants = MyApplication.getNetConstants();
		if(fontService==null){
			fontService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
				panelRoot.post(new Runnable() {
					@Override
					public void run() {
						final RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						panelRoot.setLayoutParams(relativeParams);
						panelRoot.setVisibility(View.VISIBLE);
						noInternetText.setVisibility(View.GONE);
						fontList.setVisibility(View.VISIBLE);
						loadingText.setVisibility(View.VISIBLE);
						loadFontList();
						applyAdsIfReady();
					}
				});
			}
		});
	}

	/**
	 * A missing file and an empty or unparseable list both end in the retry state. parseFontList
	 * reads only the six server fields, so a non-empty list gets its local paths and readiness
	 * recomputed from disk before it is shown.
	 */
	void loadLocalFonts() {
		File cacheFile = new File(FontCache.getCachePath(activity));
		FontCache cache = new FontCache();
		String json = cache.readJson(activity, cacheFile);
		if (json != null) {
			fonts = cache.parseFontList(json);
			if (fonts == null || fonts.size() == 0) {
				LogUtil.logDebug("RRR", "No Net No Offline Visulizer Data Available");
				noInternetText.setVisibility(View.VISIBLE);
				fontList.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
			} else {
				LogUtil.logDebug("RRR", "Load Local Visulizer Data List");
				refreshDownloadStates();
				showFontList();
			}
		} else {
			noInternetText.setVisibility(View.VISIBLE);
			fontList.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}
	}

	/**
	 * The list is reversed in place only when the adapter is first created, so the last server
	 * item is shown first. Later calls reuse the adapter and keep its order. Each call installs a
	 * new three-column GridLayoutManager, which the row lookups then use.
	 */
	public void showFontList() {
		noInternetText.setVisibility(View.GONE);
		fontList.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);
		if (adapter == null) {
			Collections.reverse(fonts);
			adapter = new FontAdapter(activity, fonts);
		}
		layoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
		fontList.setLayoutManager(layoutManager);
		fontList.addItemDecoration(new GridSpacingDecoration(50));
		fontList.setItemAnimator(new DefaultItemAnimator());
		fontList.setAdapter(adapter);
		adapter.setListener(this);
	}

	/**
	 * Registers for six download actions, but only the started, progress, finished and cancelled
	 * actions have a branch below.
	 */
	public void registerReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
		intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_QUEUED);
		intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
		intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FINISHED);
		intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
		intentFilter.addAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.logDebug("BBB", "Received data : ");

				String action = intent.getAction();
				String sender = intent.getStringExtra(BroadcastActions.EXTRA_SENDER);
				// startDownload passes this class name to FileDownloadTask as the sender, so only
				// its own downloads and broadcasts to all reach the row handlers.
				if (sender.equals(BroadcastActions.SENDER_ALL) || sender.equals(FontPanel.class.getName())) {
					if (action.equals(BroadcastActions.ACTION_DOWNLOAD_STARTED)) {
						String data = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
						markDownloadStarted(data);
					} else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_PROGRESS)) {
						// Defaults to -1 when the extra is absent. updateDownloadProgress raises
						// the donut only above its current value, so -1 never changes it.
						Integer data = intent.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1);
						String data2 = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
						updateDownloadProgress(data2, data);
					} else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_FINISHED) && !suppressProgress) {
						String data = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
						markDownloadFinished(data);
					} else if (action.equals(BroadcastActions.ACTION_DOWNLOAD_CANCELLED)) {
						String data = intent.getStringExtra(BroadcastActions.EXTRA_FILE_PATH);
						markDownloadCancelled(data);
					}
				}

			}
		};
		broadcastManager.registerReceiver(receiver, intentFilter);
	}



	/**
	 * Inflates with a null parent and then adds the view to the editor container, so the layout
	 * params are set afterwards. Starts with an empty fonts list and subscribes to ad loads; the
	 * listener binds an ad only while the panel is visible.
	 */
	public void inflatePanel() {
		panelRoot = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.layout_fonts_root, null);
		container.addView(panelRoot);
		final RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		panelRoot.setLayoutParams(relativeParams);

		fontList = panelRoot.findViewById(R.id.rv_fonts);
		closeButton = panelRoot.findViewById(R.id.iv_close_more_fonts);
		loadingText = panelRoot.findViewById(R.id.tv_loading_fonts);
		noInternetText = panelRoot.findViewById(R.id.tv_no_internet);
		slideArrow = panelRoot.findViewById(R.id.iv_slid_dri_arrow);
		adView = panelRoot.findViewById(R.id.my_native_ads);
		bindClickListeners();
		fonts = new ArrayList<>();
		final AdManager task = activity.getAdManager();
		if (task != null) {
			task.addListener(new AdManager.OnAdsLoadedListener() {
				@Override
				public void onAdsLoaded() {
					if (panelRoot.getVisibility() == View.VISIBLE) {
						NativeAdHolder holder = task.nextAd();
						if (holder != null && !adDataApplied) {
							populateNativeAd(holder.getNativeAd());
							adDataApplied = true;
						}
					}
				}
			});
		}
	}


	/**
	 * Replaces the list with the server copy and caches it with fontCacheLoaded true, so later
	 * opens read the cache instead of the network. A null body is only logged, and the loading
	 * text stays up.
	 */
	void onFontListReceived(FontWithStatus mainNode) {
		if (null != mainNode) {
			LogUtil.logDebug("RRR", "MainNode != null");
			this.fonts = mainNode.getFont_item_list();
			new FontCache().saveFontList(activity, fonts, true);
			refreshDownloadStates();
			showFontList();
		} else {
			LogUtil.logDebug("RRR", "MainNode == null");
		}
	}

	/**
	 * Each bean's local path is the font directory plus the last segment of its font_file_main, so
	 * "fonts/abc.ttf" maps to fontDir/abc.ttf.
	 */
	public void refreshDownloadStates() {
		String rootPath = StoragePaths.getFontDirectory();
		for (int i = 0; i < fonts.size(); i++) {
			FontBeans bean = fonts.get(i);
			String serverUrl = fonts.get(i).getFont_file_main();
			String os_is_font_file_name = serverUrl.substring(serverUrl.lastIndexOf(File.separator) + 1);
			File file = new File(rootPath + File.separator + os_is_font_file_name);
			bean.setFontFilePath(file.getAbsolutePath());
			// A file counts as ready only when it exists and its byte length equals
			// font_file_size, so a partial file stays not ready. A non-numeric size throws
			// NumberFormatException.
			if (file.exists() && file.length() == Long.parseLong(bean.getFont_file_size())) {
				bean.setReadyToUse(true);
			} else {
				bean.setReadyToUse(false);
			}
			fonts.set(i, bean);
		}
	}

	/**
	 * Updates only the first bean whose path matches, then changes that row only if it is on
	 * screen.
	 */
	private void markDownloadStarted(String taskFilePath) {
		int index = -1;
		for (int i = 0; i < fonts.size(); i++) {
			LogUtil.logDebug("DODO", "taskFilePath = " + taskFilePath);
			LogUtil.logDebug("DODO", "item(" + i + ") = " + fonts.get(i).getFontFilePath());
			if (fonts.get(i).getFontFilePath().equals(taskFilePath)) {
				fonts.get(i).setDownloading(true);
				fonts.get(i).setReadyToUse(false);
				index = i;
				break;
			}
		}
		if (index != -1) {
			// Child index is the list index minus the first visible position. With index 7 and
			// first visible 6, child 1 is updated. An off-screen row gives a null child and is
			// skipped.
			int visiblePosition = index - layoutManager.findFirstVisibleItemPosition();
			View view = fontList.getChildAt(visiblePosition);
			if (view != null) {
				view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
				((DonutProgress) view.findViewById(R.id.dp_font_progress)).setVisibility(View.VISIBLE);
				view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
			}
		}
	}

	private void selectFont(FontBeans selectedBean) {
		String fontPath = selectedBean.getFontFilePath();
		// Sends the full path, a '?', and the file name without its extension, so
		// "/x/fonts/Bold.ttf" becomes "/x/fonts/Bold.ttf?Bold". The path needs a dot after its
		// last slash, or substring throws.
		String message = selectedBean.getFontFilePath() + "?" + fontPath.substring(fontPath.lastIndexOf("/") + 1, fontPath.lastIndexOf("."));
		LogUtil.logDebug("RRR", "message = " + message);
		UnityPlayer.UnitySendMessage("commuBridge", "SelectTextStyle", message);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.closePanel(AccessoriMessage.ClosingPanel.TextStylePanel.toString());
			}
		});
	}

	@Override
	public void onFontSelected(FontBeans bean, int position) {
		LogUtil.logDebug("FIFI", "onFontItemClick() called");
		LogUtil.logDebug("FIFI", "Name = " + bean.getFont_file_main());
		LogUtil.logDebug("FIFI", "Ready = " + bean.isReadyToUse());
		LogUtil.logDebug("FIFI", "Down = " + bean.isDownloading());
		LogUtil.logDebug("FIFI", "OnSize = " + bean.getFont_file_size());
		LogUtil.logDebug("FIFI", "OFFSize = " + new File(bean.getFontFilePath()).length());
		// A font whose app_version_name parses above 1.9 shows the support dialog instead: "2.0"
		// is blocked and "1.5" goes on. A non-numeric version throws NumberFormatException.
		if (Float.parseFloat("1.9") < Float.parseFloat(bean.getApp_version_name())) {
			activity.showSupportDialog();
		}else {
			// A ready font goes straight to Unity. Any running download blocks a new one with a
			// toast. When connected, the row gets a starting progress value before the download
			// begins.
			if (bean.isReadyToUse()) {
				selectFont(bean);
			} else if (MyApplication.downloadInProgress) {
				Toast.makeText(activity, MyApplication.downloadWaitMessage, Toast.LENGTH_LONG).show();
			} else if(NetworkUtils.checkConnectivity2(activity,true)){
				showRandomProgress(position);
				startDownload(bean);
			}
		}
	}

	/**
	 * Deletes whatever was written at the target path, clears both flags, and brings back the
	 * download icon on the visible row.
	 */
	private void markDownloadCancelled(String taskFilePath) {
		int index = -1;
		for (int i = 0; i < fonts.size(); i++) {
			if (fonts.get(i).getFontFilePath().equals(taskFilePath)) {
				fonts.get(i).setDownloading(false);
				fonts.get(i).setReadyToUse(false);
				File file = new File(taskFilePath);
				if (file.exists()) {
					file.delete();
				}
				index = i;
				break;
			}
		}
		if (index != -1) {
			int visiblePosition = index - layoutManager.findFirstVisibleItemPosition();
			View view = fontList.getChildAt(visiblePosition);
			if (view != null) {
				view.findViewById(R.id.iv_row_download).setVisibility(View.VISIBLE);
				view.findViewById(R.id.dp_font_progress).setVisibility(View.GONE);
				view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a starting value of 5 to 10 (nextInt(6) gives 0 to 5, plus 5) before the first
	 * progress broadcast arrives. Later broadcasts only raise it.
	 */
	private void showRandomProgress(int position) {
		Random random = new Random();
		int randomProgress = random.nextInt(6) + 5;
		LogUtil.logDebug("IIIPPP", "RandomPrg = " + randomProgress);

		int visiblePosition = position - layoutManager.findFirstVisibleItemPosition();
		View view = fontList.getChildAt(visiblePosition);
		if (view != null) {
			view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
			DonutProgress donutProgress = (DonutProgress) view.findViewById(R.id.dp_font_progress);
			donutProgress.setVisibility(View.VISIBLE);
			donutProgress.setProgress(randomProgress);
			view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With NetConstants.enabled off, a fixed fonts folder path sits between the getAdKey base and
	 * the file name; with it on, font_file_main is appended directly. The task writes to the
	 * bean's precomputed path and gets the expected size and this class name as sender.
	 */
	private void startDownload(FontBeans bean) {
		LogUtil.logDebug("DODO", "downloadFontOn() called");
		String url;
		if (!NetConstants.enabled){
			url = netConstants.getAdKey()+"JingleBit/ronly/master/fonts/"+bean.getFont_file_main();
		}else {
			url = netConstants.getAdKey()+bean.getFont_file_main();
		}
		LogUtil.logDebug("DODO", "DownloadUrl = " + url);
		LogUtil.logDebug("DODO", "CLC SelectedFont.getFontFilePath() = " + bean.getFontFilePath());
		FileDownloadTask task = new FileDownloadTask("Please waite Font download in process.", activity, bean.getFontFilePath(), Long.parseLong(bean.getFont_file_size()), FontPanel.class.getName());
		task.execute(url);
	}

	/**
	 * Progress on the visible donut only moves forward, so a late broadcast with a lower value,
	 * such as 30 after 45, is ignored.
	 */
	private void updateDownloadProgress(String taskFilePath, int progress) {
		int index = -1;
		for (int i = 0; i < fonts.size(); i++) {
			if (fonts.get(i).getFontFilePath().equals(taskFilePath)) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			int visiblePosition = index - layoutManager.findFirstVisibleItemPosition();
			View view = fontList.getChildAt(visiblePosition);
			if (view != null) {
				view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
				DonutProgress donutProgress = (DonutProgress) view.findViewById(R.id.dp_font_progress);
				donutProgress.setVisibility(View.VISIBLE);
				if (progress > donutProgress.getProgress()) {
					donutProgress.setProgress(progress);
				}
				view.findViewById(R.id.iv_row_cancle).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Marks the bean ready so the next tap selects it, and hides all three row controls.
	 */
	private void markDownloadFinished(String taskFilePath) {
		int index = -1;
		for (int i = 0; i < fonts.size(); i++) {
			if (fonts.get(i).getFontFilePath().equals(taskFilePath)) {
				fonts.get(i).setDownloading(false);
				fonts.get(i).setReadyToUse(true);
				index = i;
				break;
			}
		}
		if (index != -1) {
			int visiblePosition = index - layoutManager.findFirstVisibleItemPosition();
			View view = fontList.getChildAt(visiblePosition);
			if (view != null) {
				view.findViewById(R.id.iv_row_download).setVisibility(View.GONE);
				view.findViewById(R.id.dp_font_progress).setVisibility(View.GONE);
				view.findViewById(R.id.iv_row_cancle).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Registers each asset view with the NativeAdView before filling it, hides optional assets the
	 * ad lacks, and calls setNativeAd last. Any exception is printed and swallowed.
	 */
	public void populateNativeAd(NativeAd nativeAd) {
		if (nativeAd != null) {
			try {
				// Set the ad assets.
				adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
				adView.setBodyView(adView.findViewById(R.id.ad_body));
				adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
				adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
				adView.setStoreView(adView.findViewById(R.id.ad_store));
				adView.setIconView(adView.findViewById(R.id.ad_icon));

				// The headline is guaranteed to be in every NativeAd.
				((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

				// These assets aren't guaranteed to be in every NativeAd, so it's important to
				// check before trying to display them.
				if (nativeAd.getBody() == null) {
					adView.getBodyView().setVisibility(View.INVISIBLE);
				} else {
					adView.getBodyView().setVisibility(View.VISIBLE);
					((TextView) adView.getBodyView()).setText(nativeAd.getBody());
				}


				if (nativeAd.getCallToAction() == null) {
					adView.getCallToActionView().setVisibility(View.INVISIBLE);
				} else {
					adView.getCallToActionView().setVisibility(View.VISIBLE);
					((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
				}


				if (nativeAd.getStore() == null) {
					adView.getStoreView().setVisibility(View.INVISIBLE);
				} else {
					adView.getStoreView().setVisibility(View.VISIBLE);
					((TextView) adView.getStoreView()).setText(nativeAd.getStore());
				}


				if (nativeAd.getStarRating() == null) {
					adView.getStarRatingView().setVisibility(View.INVISIBLE);
				} else {
					((RatingBar) adView.getStarRatingView())
							.setRating(nativeAd.getStarRating().floatValue());
					adView.getStarRatingView().setVisibility(View.VISIBLE);
				}


				if (nativeAd.getIcon() != null) {
					adView.getIconView().setVisibility(View.VISIBLE);
					((ImageView) adView.getIconView()).setImageDrawable(
							nativeAd.getIcon().getDrawable());
				} else {
					adView.getIconView().setVisibility(View.INVISIBLE);
				}

				// This method tells the Google Mobile Ads SDK that you have finished populating your
				// native ad view with this native ad.
				adView.setNativeAd(nativeAd);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
