/*
 * Each dialog inflates psdk_alert_dialog once and binds its views; the nested Builder collects
 * every setting and applies it in create, with newDialog supplying the concrete subclass. Buttons
 * are built in code, not taken from the layout, and share the row in equal widths. Title and
 * message are hidden when unset, while the icon and the content area are only made visible when
 * given, so otherwise the layout's visibility applies. A subclass needs only a constructor and a
 * Builder that returns it.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velreren.android.video.ui.account.R;

/**
 * An alert of the app: icon, title, message or a view of the caller's, and up to three buttons
 * (positive, neutral, negative), each of which closes the alert after its listener unless
 * auto-dismiss is off. Its kinds differ in their type only.
 */
public abstract class AbstractAlertDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final ImageView iconView;
    private final LinearLayout buttons;
    private final FrameLayout content;
    /**
     * Null unless the builder set that button, so callers of getPositiveBtn and getNegativeBtn
     * must check; the neutral button has no field.
     */
    private TextView positiveBtn;
    private TextView negativeBtn;
    /** The style system's css classes of the button and message (kept for it). */
    String positiveBtnCss;
    String messageCss;

    protected AbstractAlertDialog(Context context) {
        super(context);
        // Must come before setContentView, because the window's features are fixed once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.psdk_alert_dialog);
        titleView = findViewById(R.id.psdk_alert_title);
        messageView = findViewById(R.id.psdk_alert_message);
        iconView = findViewById(R.id.psdk_alert_icon);
        buttons = findViewById(R.id.psdk_alert_buttons);
        content = findViewById(R.id.psdk_alert_content);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getPositiveBtn() {
        return positiveBtn;
    }

    public TextView getNegativeBtn() {
        return negativeBtn;
    }

    public ImageView getIconView() {
        return iconView;
    }

    private TextView addButton(CharSequence text, final DialogInterface.OnClickListener listener, final int which,
                               final boolean autoDismiss) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setPadding(32, 24, 32, 24);
        // The listener runs before dismiss, so it still sees the dialog showing; with auto-dismiss
        // off the dialog stays open unless the listener dismisses it.
        button.setOnClickListener(v -> {
            if (listener != null) {
                // which is the slot's DialogInterface.BUTTON_ constant, so one shared listener can
                // tell the buttons apart.
                listener.onClick(this, which);
            }
            if (autoDismiss) {
                dismiss();
            }
        });
        // Width 0 with weight 1 and height -2 (WRAP_CONTENT) gives each button an equal share,
        // such as a third each with three buttons.
        buttons.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
        return button;
    }

    /** Builds the alert; setters answer the builder. */
    public abstract static class Builder {
        private final Activity activity;
        private CharSequence title;
        private CharSequence message;
        private int image;
        private View contentView;
        /**
         * Indexed by slot: 0 positive, 1 neutral, 2 negative; a null text means that button is not
         * added.
         */
        private CharSequence[] texts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
        /**
         * By default outside taps cancel the dialog and every button closes it.
         */
        private boolean cancelOutside = true;
        private boolean autoDismiss = true;
        private DialogInterface.OnDismissListener onDismissListener;
        private String positiveBtnCss;
        private String messageCss;

        protected Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Called first in create with the builder's activity; subclasses return their own dialog
         * type here.
         */
        protected abstract AbstractAlertDialog newDialog(Context context);

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(activity.getString(resId));
        }

        public Builder setImage(int resId) {
            image = resId;
            return this;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return button(0, activity.getString(resId), listener);
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            return button(1, activity.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return button(2, activity.getString(resId), listener);
        }

        /**
         * Setting a slot again replaces both text and listener, and a null text drops the button.
         */
        private Builder button(int slot, String text, DialogInterface.OnClickListener listener) {
            texts[slot] = text;
            listeners[slot] = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            cancelOutside = cancel;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public Builder setPositiveBtnCss(String css) {
            positiveBtnCss = css;
            return this;
        }

        public Builder setMessageCss(String css) {
            messageCss = css;
            return this;
        }

        public Dialog create() {
            AbstractAlertDialog dialog = newDialog(activity);
            dialog.titleView.setText(title);
            // Visibility follows null only, so an empty string still shows an empty title line.
            dialog.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            dialog.messageView.setText(message);
            dialog.messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
            // Zero means no icon, and the layout's own visibility stays in force.
            if (image != 0) {
                dialog.iconView.setImageResource(image);
                dialog.iconView.setVisibility(View.VISIBLE);
            }
            if (contentView != null) {
                // The view gets a parent here, so calling create twice on the same builder makes
                // the second addView throw IllegalStateException.
                dialog.content.addView(contentView);
                dialog.content.setVisibility(View.VISIBLE);
            }
            int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
            // Walks the slots from negative to positive, so the negative button comes first in the
            // row and the positive last; all three give negative, neutral, positive.
            for (int i = 2; i >= 0; i--) {
                if (texts[i] != null) {
                    TextView b = dialog.addButton(texts[i], listeners[i], which[i], autoDismiss);
                    if (i == 0) {
                        dialog.positiveBtn = b;
                    } else if (i == 2) {
                        dialog.negativeBtn = b;
                    }
                }
            }
            dialog.setCanceledOnTouchOutside(cancelOutside);
            dialog.setOnDismissListener(onDismissListener);
            dialog.positiveBtnCss = positiveBtnCss;
            dialog.messageCss = messageCss;
            return dialog;
        }

        public Dialog show() {
            // Each call creates a new dialog, and the one returned is already showing.
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
