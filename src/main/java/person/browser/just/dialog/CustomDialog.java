/*
 * Dialog with a default theme of R.style.Dialog, plus a Builder that assembles one. Builder
 * setters store values and return the builder for chaining. create reads them once, so settings
 * changed after create do not reach that dialog. The int overloads resolve the resource through
 * the builder's context at once and delegate to the String versions.
 */
package person.browser.just.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import person.browser.just.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * With a content view, that view is the whole dialog and its caller wires it. Otherwise the
     * dialog shows custom_dialog with the title, message and two buttons; a button calls its
     * listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and the listener dismisses.
     */
    public static class Builder {
        private Context mContext;
        private int mTheme = R.style.Dialog;
        private View mContentView;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The string is looked up now, with the context the builder was given.
         */
        public Builder setTitle(int title) {
            return setTitle(mContext.getString(title));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(mContext.getString(message));
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(text), listener);
        }

        /**
         * The window exists once this returns, so callers can move it before show().
         */
        public CustomDialog create() {
            // Uses the theme from setTheme, or R.style.Dialog when setTheme was never called.
            final CustomDialog dialog = new CustomDialog(mContext, mTheme);
            View view = mContentView;
            if (view == null) {
                // Inflated with no parent; the title and message setters may be skipped, in which
                // case their TextViews get null text.
                view = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
                ((TextView) view.findViewById(R.id.dialog_title)).setText(mTitle);
                ((TextView) view.findViewById(R.id.dialog_message)).setText(mMessage);
                // Both buttons are wired whether or not their setter was called. The text,
                // listener and which-code each come from the matching setter.
                setButton(dialog, view.findViewById(R.id.positiveButton), mPositiveText,
                        mPositiveListener, DialogInterface.BUTTON_POSITIVE);
                setButton(dialog, view.findViewById(R.id.negativeButton), mNegativeText,
                        mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * The which-code is captured per button, so the same listener type can tell positive from
         * negative. The listener gets the dialog itself rather than the clicked view.
         */
        private void setButton(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
