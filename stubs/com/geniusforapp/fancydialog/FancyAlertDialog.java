// Stand-in for the FancyAlertDialog library, which no registry here serves: a confirm dialog with a
// title, a body and two coloured buttons, with only the members this app calls.
package com.geniusforapp.fancydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

public class FancyAlertDialog {
    public interface OnNegativeClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnPositiveClicked {
        void OnClick(View view, Dialog dialog);
    }

    /**
     * Colours are resource ids. A button's click only calls its listener: the dialog stays open
     * until the listener dismisses it.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String body;
        private String negativeText;
        private String positiveText;
        private int negativeColor;
        private int positiveColor;
        private OnNegativeClicked onNegativeClicked;
        private OnPositiveClicked onPositiveClicked;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTextTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeColor(int colorRes) {
            negativeColor = colorRes;
            return this;
        }

        public Builder setPositiveColor(int colorRes) {
            positiveColor = colorRes;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked listener) {
            onNegativeClicked = listener;
            return this;
        }

        public Builder setOnPositiveClicked(OnPositiveClicked listener) {
            onPositiveClicked = listener;
            return this;
        }

        public Builder build() {
            return this;
        }

        public void show() {
            final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(body)
                    .setNegativeButton(negativeText, null).setPositiveButton(positiveText, null).show();
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextColor(ContextCompat.getColor(context, negativeColor));
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNegativeClicked.OnClick(view, dialog);
                }
            });
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextColor(ContextCompat.getColor(context, positiveColor));
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPositiveClicked.OnClick(view, dialog);
                }
            });
        }
    }
}
