/*
 * Builds the settings screen: it applies the app font to the listed labels, binds the caption
 * switch to the stored preference, and starts a mail on the feedback row.
 */
package mobi.alriro.squarequick.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.squarequick.application.SquareQuickApplication;

/**
 * Settings: whether the share screen offers the caption to copy before Instagram (prefs
 * "sysconfig"/"hashtag" = "y" or "n"; unset counts as "y") and a feedback mail.
 */
public class SetingActivity extends Activity {
    public static final String FEEDBACK_MAIL = "feedback@mail.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_activity);
        // Each id listed must be a TextView in the layout, or the cast fails.
        int[] texts = {R.id.seting_title, R.id.seting_hashtag, R.id.seting_feedback};
        for (int id : texts) {
            ((TextView) findViewById(id)).setTypeface(SquareQuickApplication.TextFont);
        }
        findViewById(R.id.seting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Switch hashtag = (Switch) findViewById(R.id.seting_hashtag);
        // The switch is set before its listener is attached, so loading the stored value writes
        // nothing back; any stored value but "n", or none, shows as on.
        hashtag.setChecked(!"n".equals(PreferencesUtil.get(this, "sysconfig", "hashtag")));
        hashtag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip writes the new value at once.
                PreferencesUtil.save(SetingActivity.this, "sysconfig", "hashtag", isChecked ? "y" : "n");
            }
        });
        findViewById(R.id.seting_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailFeedback(SetingActivity.this);
            }
        });
    }

    /** Opens a mail to the feedback address, subject "Feedback", through the mail app chooser. */
    public static void toMailFeedback(Activity activity) {
        // Starting the chooser can fail, for example when no activity can handle it; the error is
        // only logged and the screen stays open.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_MAIL});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            // The rfc822 type limits the chooser to apps that handle mail.
            intent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
