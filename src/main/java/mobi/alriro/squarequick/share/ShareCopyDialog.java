/*
 * Fills an editable field with the given caption or the default tag. On copy it writes the edited
 * text to the clipboard and to the shared history list, then hands control back to the share
 * screen.
 */
package mobi.alriro.squarequick.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import java.util.List;

import mobi.alriro.lib.bitmap.output.share.ShareTag;
import mobi.alriro.squarequick.application.SquareQuickApplication;

/**
 * Shown before Instagram: the caption (the default tag, or a clip history entry) can be edited
 * and copied. Copy puts it on the clipboard and at the top of the clip history, then shares to
 * Instagram; "history" opens the share screen's clip history instead.
 */
public class ShareCopyDialog extends Dialog {
    private final String tag;
    /**
     * Optional; while it is null, copy only copies and history only closes the dialog.
     */
    private ShareActivity shareActivity;

    public ShareCopyDialog(Context context, int themeResId, String tag) {
        super(context, themeResId);
        this.tag = tag != null ? tag : ShareTag.getDefaultTag(context);
    }

    public void setShareActivity(ShareActivity shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_copy_dialog);
        final EditText text = (EditText) findViewById(R.id.share_copy_text);
        text.setText(tag);
        int[] ids = {R.id.share_copy_title, R.id.share_copy_btn, R.id.share_copy_history};
        for (int id : ids) {
            ((TextView) findViewById(id)).setTypeface(SquareQuickApplication.TextFont);
        }
        findViewById(R.id.share_copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String caption = text.getText().toString();
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("tag", caption));
                List<String> history = SquareQuickApplication.stringList;
                // A blank caption still reaches the clipboard but is kept out of the history.
                if (caption.trim().length() > 0) {
                    // Removing the equal entry first keeps it from appearing twice: history [a, b,
                    // c] with caption b becomes [b, a, c], and ShareToInstagram sends this top
                    // entry as its caption.
                    history.remove(caption);
                    history.add(0, caption);
                }
                // The dialog is closed first in both handlers, so it is gone whether or not a
                // share screen is attached.
                dismiss();
                if (shareActivity != null) {
                    shareActivity.toInsImage();
                }
            }
        });
        findViewById(R.id.share_copy_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (shareActivity != null) {
                    shareActivity.clickClip();
                }
            }
        });
    }
}
