/*
 * Panel that inflates layout_clip_list and shows the application-wide
 * SquareQuickApplication.stringList in a vertical RecyclerView through a ClipListAdapter. It also
 * exposes setters for the back button and for item taps. ClipListAdapter keeps a reference to that
 * list rather than a copy, so later changes to it show only after the adapter rebinds.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import mobi.alriro.squarequick.application.SquareQuickApplication;

/**
 * 剪切历史记录
 * Panel listing clip history strings from the application, with a back button.
 */
public class ClipHistoryLayout extends FrameLayout{

    private FrameLayout btnClipBck;
    private RecyclerView clipListView;
    private ClipListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView txtClipTitle;
    private Context mContext;

    public ClipHistoryLayout(Context context) {
        this(context, null);
    }

    public ClipHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.layout_clip_list, this, true);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        btnClipBck = (FrameLayout) findViewById(R.id.btn_clip_back);
        clipListView = (RecyclerView) findViewById(R.id.clip_list);
        txtClipTitle = (TextView) findViewById(R.id.txt_clip_title);
        // Uses the typeface stored on the application class, which ClipListAdapter also applies to
        // each row.
        txtClipTitle.setTypeface(SquareQuickApplication.TextFont);
        clipListView.setLayoutManager(layoutManager);
        // Passes the shared list object, so the panel and the application see the same entries.
        adapter = new ClipListAdapter(mContext, SquareQuickApplication.stringList);
        clipListView.setAdapter(adapter);
        // The ripple background from the cutout library is applied only on API 21 and later; older
        // devices keep the layout's own background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            btnClipBck.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
        }

    }

    //返回键按钮的监听事件
    public void setBtnClipBckClickListener(View.OnClickListener listener){
        // Replaces any earlier back-button listener.
        btnClipBck.setOnClickListener(listener);
    }
    //RecycleView的item的监听事件
    public void setClipListViewOnItemClcikListener(ClipListAdapter.OnItemClickListener listener){
        // ClipListAdapter calls this listener on every row tap without checking it, so it should
        // be set before rows can be tapped.
        adapter.setOnItemClickListener(listener);
    }

}
