/*
 * Shows a full-width dialog with a heading, a list of text lines and an update button. Callers set
 * the heading, the items and the listener before the first show, because onCreate reads them once
 * to fill the views. The button closes the dialog and then passes it to the listener.
 */
package com.bridavo.xjz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridavo.xjz.R;
import com.bridavo.xjz.utils.StringUtils;

import java.util.List;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private UpdateClickListener callback;
    private String heading;
    private List<String> items;
    private boolean forced;
    /**
     * Kept so onCreate can build the list's layout manager.
     */
    private Context context;

    private TextView titleView,updateButton;
    private RecyclerView itemList;

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setListener(UpdateClickListener callback) {
        this.callback = callback;
    }

    public void setListener(String text, UpdateClickListener callback) {
        this.callback = callback;
    }

    /**
     * Uses the LoadingDialog style; zero padding on the decor view plus MATCH_PARENT width let the
     * window span the screen width.
     */
    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog);
        this.context = context;
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = win.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        titleView = findViewById(R.id.tv_heading);
        updateButton = findViewById(R.id.tv_update);
        itemList = findViewById(R.id.recyclerView);
        itemList.setLayoutManager(new LinearLayoutManager(context));
        // The list given to setItems goes to the adapter as it is, and each string becomes one
        // row.
        UpdateTextAdapter adapter = new UpdateTextAdapter(R.layout.item_updata_text, items);
        itemList.setAdapter(adapter);

        updateButton.setOnClickListener(this);

        // With no heading set, the layout's own heading text stays.
        if (!StringUtils.isEmpty(heading)) {
            titleView.setText(heading);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                // Dismissed before the callback runs, so the listener gets a dialog that is
                // already closing; with no listener the button only closes it.
                dismiss();
                if (callback != null) callback.onUpdateClick(this);
                break;
        }
    }

    public interface UpdateClickListener {
        void onUpdateClick(Dialog dialog);
    }

    public class UpdateTextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public UpdateTextAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Each row shows one string in the row layout's tv_title.
            helper.setText(R.id.tv_title, item);
        }
    }
}
