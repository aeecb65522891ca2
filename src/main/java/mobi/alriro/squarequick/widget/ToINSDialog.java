/*
 * Dialog with two buttons that pass taps to a ToINSDialogListener, one through toIns and the other
 * through onBack.
 */
package mobi.alriro.squarequick.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import club.magicphoto.squarequick.R;

public class ToINSDialog extends Dialog {

    private View btnBack;

    public ToINSDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private View btnIns;

    private ToINSDialogListener listener;

    public interface ToINSDialogListener{
        void toIns();
        void onBack();
    }

    /**
     * Views can be found only after setContentView, so iniView must follow it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_to_instagram);
        iniView();
    }

    private void iniView(){
        btnIns = findViewById(R.id.btn_to_ins);
        btnBack = findViewById(R.id.btn_back);
        // The listener is read at click time, so setListener works before or after the dialog is
        // shown; with no listener set, taps do nothing, and the dialog never closes itself.
        btnIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.toIns();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBack();
                }
            }
        });
    }

    public void setListener(ToINSDialogListener listener){
        this.listener = listener;
    }
}
