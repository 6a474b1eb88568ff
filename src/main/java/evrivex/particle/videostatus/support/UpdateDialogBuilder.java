package evrivex.particle.videostatus.support;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import evrivex.particle.videostatus.R;

/**
 * Builds the update dialog (layout_update_dialog): prepare() inflates the layout, the listener
 * receives the two button clicks, build() creates the dialog.
 */
public class UpdateDialogBuilder {

    Activity activity;
    View root;
    UpdateListener listener;

    public UpdateDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public UpdateDialogBuilder prepare() {
        root = activity.getLayoutInflater().inflate(R.layout.layout_update_dialog, null);
        return this;
    }

    public UpdateDialogBuilder setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog build() {
        root.findViewById(R.id.btn_no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissClick(v);
                }
            }
        });
        root.findViewById(R.id.btn_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpdateClick(v);
                }
            }
        });
        return new AlertDialog.Builder(activity).setView(root).create();
    }

    public interface UpdateListener {
        void onDismissClick(View view);

        void onUpdateClick(View view);
    }
}
