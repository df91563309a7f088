/*
 * Checks the channel editor for the home and video tabs. reorder opens MyChannelActivity from a
 * tab host, drags the last label onto the second, taps done, then checks the list saved under the
 * given key and the host's tabs. labels walks the view tree collecting tv_channel labels, and
 * center and touch turn a label's on-screen position into touch events.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.channel.ChannelView;
import com.bridavo.xjz.channel.MyChannelActivity;
import com.bridavo.xjz.main.MainFragment;
import com.bridavo.xjz.main.VideoFragment;
import com.bridavo.xjz.utils.PrefsListUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reordering the home and video channels saves the list and reorders the running main screen's tabs. */
public class ChannelTest extends AppTest {

    /** Drag a movable channel onto another, tap done; "main" / "video" and the tabs follow. */
    @Test
    public void reorderedChannelsAreSavedAndReorderTheTabs() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        // Home channels use type 1 and key "main". Moving the last of five to index 1 gives 推荐 生活
        // 健康 美食 科技, shifting the three labels in between one place later.
        reorder(main, fragment(main, MainFragment.class), 1, "main",
                Arrays.asList("推荐", "健康", "美食", "科技", "生活"), Arrays.asList("推荐", "生活", "健康", "美食", "科技"));
        // Switches to the video tab, whose channels use type 2 and key "video".
        main.findViewById(R.id.two_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reorder(main, fragment(main, VideoFragment.class), 2, "video",
                Arrays.asList("推荐", "搞笑", "美食", "旅行"), Arrays.asList("推荐", "旅行", "搞笑", "美食"));
    }

    /** With no saved channels yet, the screen still builds its group (title and done) instead of staying blank. */
    @Test
    public void emptySavedListStillBuildsTheScreen() {
        // Saves an empty list under "main" so the editor opens with no channels stored.
        PrefsListUtils.saveList(new ArrayList<>(), "main");
        MyChannelActivity channels = start(MyChannelActivity.class, new Intent().putExtra("type", 1));
        assertNotNull(channels.findViewById(R.id.channelView).findViewById(R.id.tv_channel_done));
    }

    private void reorder(MainActivity main, Fragment host, int type, String key, List<String> before, List<String> after) throws Exception {
        TabLayout tabs = host.getView().findViewById(R.id.tabLayout);
        // The tabs must match the starting list before the editor is opened.
        waitFor(() -> tabs.getTabCount() == before.size());
        host.getView().findViewById(R.id.iv_add).performClick();
        // Under Robolectric the tap only records the start intent, so the editor is built from
        // that intent by hand below.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", 0));
        MyChannelActivity channels = start(MyChannelActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        ChannelView view = channels.findViewById(R.id.channelView);
        List<TextView> labels = labels(view, new ArrayList<>());
        assertEquals(before, texts(labels));

        TextView last = labels.get(labels.size() - 1);
        View done = view.findViewById(R.id.tv_channel_done);
        // The done button stays hidden until a long press puts the view into edit mode.
        assertEquals(View.GONE, done.getVisibility());
        last.performLongClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        // Screen centres of the dragged label and its target. The move jumps straight to the
        // target in one event.
        int[] from = center(last);
        int[] to = center(labels.get(1));
        touch(last, MotionEvent.ACTION_DOWN, from);
        touch(last, MotionEvent.ACTION_MOVE, to);
        touch(last, MotionEvent.ACTION_UP, to);
        // The labels are collected again from the view, and their on-screen order must already be
        // the new one before done is tapped.
        assertEquals(after, texts(labels(view, new ArrayList<>())));

        done.performClick();
        assertTrue(channels.isFinishing());
        // The list read back from storage must match the order shown on screen.
        assertEquals(after, names(PrefsListUtils.loadList(key)));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the main screen, which is still running, must show the new order in its
        // tabs without being restarted.
        assertEquals(after, texts(tabs));
    }

    private static List<TextView> labels(View view, List<TextView> into) {
        // Depth-first with the parent before its children, so labels come out in view-tree order.
        if (view.getId() == R.id.tv_channel) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) labels(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static List<String> texts(List<TextView> labels) {
        List<String> texts = new ArrayList<>();
        for (TextView label : labels) texts.add(label.getText().toString());
        return texts;
    }

    private static int[] center(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Integer halves: a label at (40, 300) sized 160 by 80 gives (120, 340).
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    private static void touch(View view, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        // Sent straight to the label rather than through its parents.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }
}
