/*
 * Colour picker panel with a horizontal swatch list plus cancel and confirm buttons. It creates a
 * ColorSelectorAdapter before inflating, attaches it to the list, and passes the caller's
 * listeners on: item clicks go to the adapter, button clicks to the two buttons. Small screens
 * shrink the panel height.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.activity.SysConfig;

public class ColorSelectorLayout extends FrameLayout {

    private ColorSelectorAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView color_list_view;
    private FrameLayout btn_color_cancle;
    private FrameLayout btn_color_enter;
    private FrameLayout root_layout;
    private int selectedColor;
    public ColorSelectorLayout(Context context) {
        super(context);
        // The adapter must exist before initUI(), which attaches it to the list.
        adapter=new ColorSelectorAdapter(context);
        initUI();
    }
    private void initUI(){
        LayoutInflater inflater = (LayoutInflater)this.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_color_selector,this,true);
        root_layout=(FrameLayout)findViewById(R.id.root_layout);
        color_list_view=(RecyclerView)findViewById(R.id.color_list_view);
        btn_color_cancle=(FrameLayout)findViewById(R.id.btn_color_cancel);
        btn_color_enter=(FrameLayout)findViewById(R.id.btn_color_enter);

        // Ripple backgrounds apply on Lollipop and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn_color_cancle.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_color_enter.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
        }
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        color_list_view.setLayoutManager(layoutManager);
        color_list_view.setAdapter(adapter);
        // On small screens the root is forced to 125dp high, reusing its existing layout params.
        if(SysConfig.isMinScreen()){
            FrameLayout.LayoutParams lp= (LayoutParams) root_layout.getLayoutParams();
            lp.height= ScreenInfoUtil.dip2px(getContext(),125);
            root_layout.setLayoutParams(lp);
        }
    }

    public void setBtn_color_enter(OnClickListener onClcikListener) {
        btn_color_enter.setOnClickListener(onClcikListener);
    }

    public void setBtn_color_cancle(OnClickListener onClcikListener) {
        btn_color_cancle.setOnClickListener(onClcikListener);
    }
    /**
     * Recycles the swatch bitmaps of every holder the adapter created.
     */
    public void dispose(){
        adapter.dispose();
    }
    /**
     * Only forwards the listener to the adapter. That listener is also what lets swatch clicks
     * move the selection.
     */
    public void setBgFromColor(ColorSelectorAdapter.ColorSelectedItemClickListener selectedItemClickListener){
        if(adapter!=null)
        adapter.setColorSelectedItemClickListener(selectedItemClickListener);
    }
    /**
     * Highlights the swatch at pos and rebinds the previously highlighted one. It does not call
     * the item listener.
     */
    public void setSelected(int pos){
        adapter.selectItem(pos);
    }
}
