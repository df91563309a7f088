/*
 * Builds a grid editor for channel lists from a ChannelAdapter's groups and keeps its state in
 * parallel structures: groups holds each group's items in current order, gridLayouts the container
 * for each group, and holders each item's view. Every change, whether a drag drop, a tap that
 * moves an item into group 0 or a switch of edit mode, first edits groups, then calls layoutGroup
 * to rebuild the affected container from that order, then applyStyles to restyle every item.
 * setStyleAdapter must come first: reorder and layoutGroup index groups and gridLayouts, which
 * only inflateChannels fills. Leaving edit mode reports group 0's final order through the
 * listener.
 */
package com.bridavo.xjz.channel;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavo.xjz.R;
import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.channel.base.ChannelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道定制视图
 * <p>
 * 按适配器的分组（getData）纵向排出：组名一行，下面每行四个标签。第一组是"我的频道"，其前
 * channelFixedCount 个标签固定不动；长按任一标签进入编辑，编辑中拖动第一组的可移动标签到另一个
 * 标签上即换到那个位置，点其他组的标签把它插入第一组的 insertRecommendPosition 处；点"完成"
 * 结束编辑并回调 onDataLoaded。
 */
public class ChannelView extends LinearLayout {

    /**
     * Cells per row; layoutGroup splits a group into rows of this size and pads the last row up to
     * it.
     */
    private static final int COLUMN_COUNT = 4;

    private ChannelAdapter styleAdapter;
    private ChannelViewListener channelListener;
    /**
     * Number of leading items in group 0 that can be neither dragged nor used as a drop target;
     * with 2, positions 0 and 1 always stay put.
     */
    private int channelFixedCount;
    /**
     * Index in group 0 where a tapped item from another group is inserted; it is capped at the
     * group's size, so a value larger than the list appends.
     */
    private int insertRecommendPosition;
    /**
     * Read by every click, long-click and touch handler to choose between normal and edit
     * behaviour, and by applyStyles to choose styles.
     */
    private boolean editMode;

    /**
     * groups.get(i) 是第 i 组当前顺序的标签，gridLayouts.get(i) 是放它们的容器
     */
    private List<List<ChannelItem>> groups = new ArrayList<>();
    private List<LinearLayout> gridLayouts = new ArrayList<>();
    /**
     * Each item's holder; layoutGroup, applyStyles and findDropPosition reach an item's view only
     * through this map.
     */
    private Map<ChannelItem, BaseHolder> holders = new HashMap<>();
    /**
     * Snapshot of group 0 taken at the end of inflateChannels; hasChanged compares the current
     * order against it.
     */
    private List<CateBean> initialMyChannel = new ArrayList<>();
    /**
     * Created in addTitle for the first group only; setEditMode shows it while editing and hides
     * it afterwards.
     */
    private TextView doneView;
    /**
     * Non-null only from startDrag until that drag is released; applyStyles gives this item the
     * focused style.
     */
    private ChannelItem dragItem;

    public ChannelView(Context context) {
        this(context, null);
    }

    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 拖动的标签可以画到所在行之外
        setClipChildren(false);
    }

    public void setChannelFixedCount(int channelFixedCount) {
        this.channelFixedCount = channelFixedCount;
    }

    public void setInsertRecommendPosition(int insertRecommendPosition) {
        this.insertRecommendPosition = insertRecommendPosition;
    }

    public void setOnChannelListener(ChannelViewListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * 设置适配器后按它的数据排出全部标签
     */
    public void setStyleAdapter(ChannelAdapter styleAdapter) {
        this.styleAdapter = styleAdapter;
        // Rebuilding discards any previous views, groups, holders and edit state.
        inflateChannels();
    }

    /**
     * 第一组（我的频道）当前顺序；还没有数据时为空列表
     */
    public List<CateBean> getMyChannel() {
        List<CateBean> list = new ArrayList<>();
        if (groups.size() > 0) {
            // Only group 0 is read; an item moved by a tap in edit mode appears here at its
            // insertion index.
            for (ChannelItem item : groups.get(0)) {
                list.add(item.bean);
            }
        }
        return list;
    }

    /**
     * 其余各组的频道，按组依次排列
     */
    public List<CateBean> getOtherChannel() {
        List<CateBean> list = new ArrayList<>();
        // Starts at 1 to skip group 0; with groups A, B and C this returns B's items followed by
        // C's.
        for (int i = 1; i < groups.size(); i++) {
            for (ChannelItem item : groups.get(i)) {
                list.add(item.bean);
            }
        }
        return list;
    }

    /**
     * 我的频道与设置适配器时相比，内容或顺序是否变了
     */
    public boolean hasChanged() {
        List<CateBean> myChannel = getMyChannel();
        // A size difference alone proves a change, for example after one item was moved in from
        // another group.
        if (myChannel.size() != initialMyChannel.size()) return true;
        for (int i = 0; i < myChannel.size(); i++) {
            // Compares references, so the result depends on the exact CateBean instances the
            // adapter supplied; with initial [A,B,C] and a drag giving [A,C,B], index 1 differs
            // and it returns true.
            if (myChannel.get(i) != initialMyChannel.get(i)) return true;
        }
        return false;
    }

    /**
     * 把我的频道中 fromPosition 处的标签移到 toPosition，拖动松手时调用；固定的标签不动
     */
    public void reorder(int fromPosition, int toPosition) {
        // Guards both ends, so a fixed item never moves and nothing lands in the fixed area; with
        // channelFixedCount 2, reorder(1, 4) and reorder(4, 0) both do nothing.
        if (fromPosition < channelFixedCount || toPosition < channelFixedCount) return;
        List<ChannelItem> myItems = groups.get(0);
        // Remove-then-add shifts the items in between: moving 2 to 4 in [A,B,C,D,E] removes C to
        // get [A,B,D,E], then inserts at 4 to give [A,B,D,E,C].
        myItems.add(toPosition, myItems.remove(fromPosition));
        // layoutGroup also rewrites each item's position to its new index, which later drags,
        // isMovable and findDropPosition rely on.
        layoutGroup(0);
        applyStyles();
    }

    private void inflateChannels() {
        // Clears everything first so calling setStyleAdapter again does not stack old views or
        // keep stale holders.
        removeAllViews();
        groups.clear();
        gridLayouts.clear();
        holders.clear();
        editMode = false;
        // The map's insertion order fixes the group order, so its first entry becomes group 0, the
        // editable group.
        LinkedHashMap<String, List<CateBean>> data = styleAdapter.getData();
        int index = 0;
        for (Map.Entry<String, List<CateBean>> entry : data.entrySet()) {
            addTitle(entry.getKey(), index == 0);
            List<ChannelItem> items = new ArrayList<>();
            for (CateBean bean : entry.getValue()) {
                ChannelItem item = new ChannelItem();
                item.bean = bean;
                item.groupIndex = index;
                // One holder per bean, created by the adapter; its itemView is the cell that
                // layoutGroup places and the touch handlers drag.
                BaseHolder holder = styleAdapter.createViewHolder(this, bean.getName());
                bindListeners(item, holder.itemView);
                holders.put(item, holder);
                items.add(item);
            }
            groups.add(items);
            // Each group's grid is added right after its title row, so the view tree alternates
            // title row, grid, title row, grid.
            LinearLayout grid = new LinearLayout(getContext());
            grid.setOrientation(VERTICAL);
            grid.setClipChildren(false);
            addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            gridLayouts.add(grid);
            layoutGroup(index);
            index++;
        }
        // Taken after all groups are built and before any edit, as the baseline for hasChanged.
        initialMyChannel = getMyChannel();
        applyStyles();
    }

    /**
     * 组名一行；第一组这行右边是编辑中才显示的"完成"
     */
    private void addTitle(String title, boolean first) {
        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setPadding(dp(15), dp(10), dp(15), dp(5));
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (first) {
            doneView = new TextView(getContext());
            doneView.setId(R.id.tv_channel_done);
            doneView.setText(R.string.channel_done);
            doneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Hidden until setEditMode(true) shows it.
            doneView.setVisibility(GONE);
            doneView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(false);
                }
            });
            titleRow.addView(doneView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 按组内当前顺序重排这一组的标签，每行 COLUMN_COUNT 个，末行用空位补齐保持等宽
     */
    private void layoutGroup(int index) {
        List<ChannelItem> items = groups.get(index);
        LinearLayout grid = gridLayouts.get(index);
        for (ChannelItem item : items) {
            View view = holders.get(item).itemView;
            // grid.removeAllViews below drops only the rows and leaves item views attached to
            // them, and an item moved from another group still sits in that group's row; a view
            // with a parent cannot be added to a new row, so each one is detached first.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }
        grid.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Rewritten on every layout, so position always equals the item's index in its group.
            items.get(i).position = i;
            // A new row starts at indexes 0, 4, 8 and so on.
            if (i % COLUMN_COUNT == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setClipChildren(false);
                row.setPadding(dp(10), 0, dp(10), 0);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(holders.get(items.get(i)).itemView, cellParams());
        }
        // Pads the last row with blank weighted views: 6 items leave 6 % 4 = 2, so blanks are
        // added for i = 2 and 3; a multiple of 4, including an empty group, gives 0 and adds none.
        for (int i = items.size() % COLUMN_COUNT; i > 0 && i < COLUMN_COUNT; i++) {
            row.addView(new View(getContext()), cellParams());
        }
    }

    private LayoutParams cellParams() {
        // Width 0 with weight 1 splits the row equally among its four cells; the height is a fixed
        // 36dp.
        LayoutParams params = new LayoutParams(0, dp(36), 1);
        params.setMargins(dp(5), dp(5), dp(5), dp(5));
        return params;
    }

    private void bindListeners(final ChannelItem item, View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a tap is reported to the listener; in edit mode a tap on group
                // 0 does nothing, and a tap on any other group moves the item into group 0.
                if (!editMode) {
                    if (channelListener != null) channelListener.onItemClick(item.position, item.bean);
                } else if (item.groupIndex != 0) {
                    moveToMyChannel(item);
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!editMode) {
                    // Only the long press that enters edit mode is reported; later long presses
                    // while editing change nothing.
                    setEditMode(true);
                    if (channelListener != null) channelListener.onItemLongClick(item.position, item.bean);
                }
                // Consuming the long press keeps the click from also firing on release.
                return true;
            }
        });
        // 编辑中可移动的标签跟着手指走，松手落在哪个可移动标签上就换到它的位置
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves taps outside edit mode, fixed items and items of other
                // groups to the click and long-click handlers.
                if (!editMode || !isMovable(item)) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startDrag(item, v, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 长按进入编辑后同一次按下接着拖动时，这里才开始
                        if (dragItem == null) startDrag(item, v, event);
                        // Offset from the drag's starting point in screen coordinates, so the cell
                        // follows the finger wherever it sits in the grid.
                        v.setTranslationX(event.getRawX() - item.location.x);
                        v.setTranslationY(event.getRawY() - item.location.y);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Nothing to put back when no drag was started.
                        if (dragItem == null) break;
                        v.setTranslationX(0);
                        v.setTranslationY(0);
                        v.setPressed(false);
                        dragItem = null;
                        // Only a real lift drops the item; a cancel, such as an ancestor taking
                        // over the gesture, returns it with target -1.
                        int target = event.getActionMasked() == MotionEvent.ACTION_UP
                                ? findDropPosition(item, event.getRawX(), event.getRawY()) : -1;
                        if (target >= 0) {
                            reorder(item.position, target);
                        } else {
                            // No drop target: only restyle, which turns the focused style back
                            // into edit now that dragItem is null.
                            applyStyles();
                        }
                        break;
                }
                // Consuming every event keeps a movable item's click handler from firing while it
                // is dragged in edit mode.
                return true;
            }
        });
    }

    private boolean isMovable(ChannelItem item) {
        // Depends on position, so an item that moves across the fixed boundary changes whether it
        // can be dragged.
        return item.groupIndex == 0 && item.position >= channelFixedCount;
    }

    private void startDrag(ChannelItem item, View view, MotionEvent event) {
        dragItem = item;
        // The touch's screen point becomes the origin for the translation applied in ACTION_MOVE.
        item.location = new PointF(event.getRawX(), event.getRawY());
        // Stops the parent and its ancestors, such as a scrolling container, from intercepting the
        // gesture while the cell is dragged.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        applyStyles();
    }

    /**
     * 屏幕坐标 (x, y) 下的另一个可移动标签的位置，没有则 -1
     */
    private int findDropPosition(ChannelItem dragged, float x, float y) {
        int[] location = new int[2];
        for (ChannelItem item : groups.get(0)) {
            // Skips the dragged item and fixed items, so dropping onto a fixed cell or back onto
            // the item's own cell gives -1 and no reorder.
            if (item == dragged || !isMovable(item)) continue;
            View view = holders.get(item).itemView;
            view.getLocationOnScreen(location);
            // Half-open bounds: a point on the right or bottom edge belongs to the neighbouring
            // cell, so two adjacent cells never both match.
            if (x >= location[0] && x < location[0] + view.getWidth()
                    && y >= location[1] && y < location[1] + view.getHeight()) {
                return item.position;
            }
        }
        return -1;
    }

    /**
     * 把其他组的标签插入我的频道的 insertRecommendPosition 处
     */
    private void moveToMyChannel(ChannelItem item) {
        int from = item.groupIndex;
        groups.get(from).remove(item);
        List<ChannelItem> myItems = groups.get(0);
        // With groupIndex 0, the item's click handler now treats it as part of my channel, and
        // isMovable may allow it to be dragged.
        item.groupIndex = 0;
        // Capped at the size: with insertRecommendPosition 5 and three items in group 0, the item
        // is appended at index 3.
        myItems.add(Math.min(insertRecommendPosition, myItems.size()), item);
        // The source group is laid out again too, so its remaining positions close the gap.
        layoutGroup(from);
        layoutGroup(0);
        applyStyles();
    }

    /**
     * 进入或结束编辑；结束时回调 onDataLoaded（我的频道当前顺序）
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        doneView.setVisibility(editMode ? VISIBLE : GONE);
        applyStyles();
        // Fires on every exit from edit mode, even when nothing changed; hasChanged tells the two
        // cases apart.
        if (!editMode && channelListener != null) {
            channelListener.onDataLoaded(getMyChannel());
        }
    }

    /**
     * 非编辑全部 normal；编辑中第一组固定的 selected、可移动的 edit、正在拖的 focused，其他组 normal
     */
    @SuppressWarnings("unchecked")
    private void applyStyles() {
        for (List<ChannelItem> items : groups) {
            for (ChannelItem item : items) {
                BaseHolder holder = holders.get(item);
                // Other groups stay normal even in edit mode because their items are only tapped,
                // never dragged.
                if (!editMode || item.groupIndex != 0) {
                    styleAdapter.bindNormal(holder);
                } else if (item == dragItem) {
                    styleAdapter.bindFocused(holder);
                } else if (isMovable(item)) {
                    styleAdapter.bindEdit(holder);
                } else {
                    styleAdapter.bindSelected(holder);
                }
            }
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 15dp at density 2.75 gives 41.25 + 0.5 = 41.75, truncated
        // to 41.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 频道视图的回调，ChannelViewListenerBase 给了空实现
     */
    public interface ChannelViewListener {
        void onItemClick(int position, CateBean data);

        void onItemLongClick(int position, CateBean data);

        void onDataLoaded(List<CateBean> myChannel);

        void onDataCleared();
    }
}
