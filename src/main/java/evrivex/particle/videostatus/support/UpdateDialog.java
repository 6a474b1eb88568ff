package evrivex.particle.videostatus.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import evrivex.particle.videostatus.R;

public class UpdateDialog {

    /**
     * Static, so the most recently set listener serves every dialog in the process.
     */
    static UpdateListener listener;
    Context context;
    AlertDialog.Builder builder;
    ViewHolder viewHolder;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public UpdateDialog setListener(UpdateListener listener) {

        UpdateDialog.listener = listener;
        return this;
    }

    /**
     * Takes effect only after build(), which creates the view holder. Earlier calls do nothing.
     * The message is parsed as HTML.
     */
    public UpdateDialog setMessage(String message) {

        if (message != null && viewHolder != null) {
            viewHolder.message.setText(Html.fromHtml(message));
        }
        return this;
    }

    /**
     * Like setMessage, this does nothing before build().
     */
    public UpdateDialog setTitle(String title) {

        if (viewHolder != null) {
            viewHolder.title.setText(title);
        }
        return this;
    }


    public UpdateDialog build() {

        builder = new AlertDialog.Builder(context);

        // The context must be an Activity; any other Context throws ClassCastException.
        View root = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_update_dialog, null);
        builder.setView(root);
        builder.setCancelable(true);

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }

        viewHolder.noButton = root.findViewById(R.id.btn_no_thanks);
        viewHolder.updateButton = root.findViewById(R.id.btn_update_now);
        viewHolder.title = root.findViewById(R.id.update_title);
        viewHolder.message = root.findViewById(R.id.update_message);


        viewHolder.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onNoThanksClicked(v);
                }
            }
        });

        viewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException ignored) {
                }

                if (listener != null) {
                    listener.onUpdateClicked(v);
                }

            }
        });


        return this;
    }

    /**
     * Each call creates a new dialog from the builder. build() must run first, or builder is null.
     */
    public AlertDialog getDialog() {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    public interface UpdateListener {
        void onUpdateClicked(View v);

        void onNoThanksClicked(View v);
    }

    class ViewHolder {
        TextView title, message;
        Button noButton, updateButton;
    }
}
