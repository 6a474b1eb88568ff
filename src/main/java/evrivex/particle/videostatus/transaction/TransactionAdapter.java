/*
 * Shows transition thumbnails as RecyclerView rows, each with a download icon, a circular progress
 * view and a cancel icon. The constructor picks the thumbnail base URL once from NetConstants.
 * onBindViewHolder appends each bean's thumb name to that base, loads the image with Glide and
 * sets the icons from the bean's offline and downloading state. Row taps go to the registered
 * listener, unless the item is downloading; then the row resets its icons and AppState is notified
 * instead. The adapter keeps the caller's list itself, so the owner changes that list and notifies
 * the adapter.
 */
package evrivex.particle.videostatus.transaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import evrivex.particle.network.transaction.TransactionBeans;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.ui.view.DonutProgress;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    /**
     * The caller's list, not a copy. getItemCount and binding read it directly, so changes to it
     * need a notify call from its owner.
     */
    private List<TransactionBeans> transactions;
    private Context context;
    /**
     * Stays null until setClickListener is called; taps do nothing while it is null.
     */
    private OnTransactionClickListener clickListener;
    /**
     * Prefix joined directly to each thumbnail name, so it must already end with any separator the
     * URL needs.
     */
    String thumbBaseUrl;

    @Override
    public int getItemCount() {
        // Throws if the constructor was given a null list.
        return transactions.size();
    }

    public void setClickListener(OnTransactionClickListener clickListener) {
        this.clickListener = clickListener;
    }



    public TransactionAdapter(Context context, List<TransactionBeans> transactions) {
        this.context = context;
        this.transactions = transactions;
        NetConstants mNetConstants = MyApplication.getNetConstants();
        // With NetConstants.enabled false, a fixed sub path is appended to the getAdKey() value;
        // for example, "K" becomes "KJingleBit/ronly/master/transition/". With it true, the key is
        // used alone.
        if (!NetConstants.enabled){
            thumbBaseUrl = mNetConstants.getAdKey()+"JingleBit/ronly/master/transition/";
        }else {
            thumbBaseUrl = mNetConstants.getAdKey();
        }

        int margin=UnityPlayerChild.dpToPx(2);
        int cornerRadius=UnityPlayerChild.dpToPx(26);

    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches the row itself.
        View view= LayoutInflater.from(context).inflate(R.layout.trans_item_row,parent,false);
        return new TransactionViewHolder(view);
    }

    /**
     * Looks up the row's child views once per holder, so each bind only changes their state.
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder{

         RelativeLayout mainLayout;
         private ImageView thumbView;
         private ImageView downloadIcon;
         private DonutProgress progressView;
         private ImageView cancelIcon;


        TransactionViewHolder(@NonNull View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.rl_trans_itm_main);
            thumbView=itemView.findViewById(R.id.iv_trans_thumb);
            downloadIcon=itemView.findViewById(R.id.iv_row_download);
            progressView=itemView.findViewById(R.id.dp_trans_progress);
            cancelIcon=itemView.findViewById(R.id.iv_row_cancle);

        }
    }



    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {


        TransactionBeans transaction=transactions.get(position);
        // For example, a base ending ".../transition/" and thumb "t1.png" load
        // ".../transition/t1.png".
        RequestBuilder<Drawable> thumbReq=Glide.with(context).load(thumbBaseUrl+transaction.getTransaction_thumb());
        //Default request setup.
        thumbReq.apply(new RequestOptions()
                .error(R.drawable.ic_broken_image)
                .placeholder(R.drawable.editor_item_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
        );
        // Calling into on a recycled ImageView replaces whatever request it held for its previous
        // position.
        thumbReq.into(holder.thumbView);
        // A new listener is set on every bind, so the captured bean and position always belong to
        // the current binding.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // A tap on a downloading row never reaches the listener. Instead the row shows
                    // the plain download icon and AppState is notified. The next bind sets the
                    // icons again from the bean's state.
                    if (transaction.isDownloading()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.cancelIcon.setVisibility(View.GONE);
                        AppState.notifyDownloadInProgress();
                    }else {
                        clickListener.onTransactionClick(transaction,position);
                    }
                }
            }
        });

        /* Set loading status */
        if (transaction.isAvailOffline()){
            // Offline availability is checked first, so a bean marked both offline and downloading
            // shows no icons. Otherwise, downloading shows progress and cancel, and anything else
            // shows only the download icon.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }else if (transaction.isDownloading()){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.cancelIcon.setVisibility(View.VISIBLE);

        }else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }
    }



    /**
     * Called only for taps on rows that are not downloading. It receives the bean and the position
     * captured when the row was bound.
     */
    interface OnTransactionClickListener {
         void onTransactionClick(TransactionBeans transaction, int position);
    }



}
