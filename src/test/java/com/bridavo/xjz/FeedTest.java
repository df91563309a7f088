/*
 * Tests the home and video feeds of MainActivity against the test server. Categories become tabs
 * and are cached through PrefsListUtils under "main" or "video". Each tab is a child fragment
 * whose arguments carry a cate_id, and list() uses that to find the page's RecyclerView. Items are
 * read straight from the BaseQuickAdapter's data, with ids taken by reflection through getId, so
 * one helper serves both article and video beans. checkMerge runs a fixed sequence on one list:
 * first page, refresh, load-more after adding an older item, then a refresh that finds nothing
 * new.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridavo.xjz.activity.ArticleDetailActivity;
import com.bridavo.xjz.activity.MainActivity;
import com.bridavo.xjz.activity.VideoDetailActivity;
import com.bridavo.xjz.bean.CateBean;
import com.bridavo.xjz.main.MainFragment;
import com.bridavo.xjz.main.VideoFragment;
import com.bridavo.xjz.utils.PrefsListUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The home and video feeds, their categories, paging, refresh and taps. */
public class FeedTest extends AppTest {

    /** Server categories become tabs and the cached "main" list; pages load; taps open the details. */
    @Test
    public void homeFeedPagesAndOpensDetails() throws Exception {
        MainActivity main = signedInMain();
        MainFragment home = fragment(main, MainFragment.class);
        TabLayout tabs = home.getView().findViewById(R.id.tabLayout);
        // Five tabs means the navigation request has been answered and applied.
        waitFor(() -> tabs.getTabCount() == 5);
        List<String> names = Arrays.asList("推荐", "健康", "美食", "科技", "生活");
        assertEquals(names, texts(tabs));
        // The cached "main" list must hold the same names in the same order as the tabs.
        assertEquals(names, names(PrefsListUtils.loadList("main")));

        RecyclerView list = list(home, 1);
        // Category 1's first load yields 13 items, a mix of articles and videos.
        waitFor(() -> size(list) == 13);
        // Idling lets the adapter bind its view holders before they are looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The first three items are article 101, video 203 and article 106, so both kinds appear
        // in one list.
        assertEquals(Arrays.asList(101, 203, 106), ids(list).subList(0, 3));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // Articles pass their id as an int extra and videos as a String, as the next check shows.
        assertEquals(101, article.getIntExtra("id", 0));
        // Idles again so that whatever the first click posted has run before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("203", video.getStringExtra("id"));

        // 1 << 20 is 1,048,576 pixels, far past the end of the list, so load-more fires whatever
        // the item heights are.
        list.scrollBy(0, 1 << 20);
        waitFor(() -> size(list) == 20);
        // All 20 ids must be distinct, so the second page must not repeat any item from the first.
        assertEquals(20, new HashSet<>(ids(list)).size());
    }

    /** The video tab's categories become CommonVideoFragment tabs; a tap opens the video. */
    @Test
    public void videoFeedOpensVideoDetail() throws Exception {
        MainActivity main = signedInMain();
        // two_btn switches to VideoFragment; idling commits the fragment transaction before it is
        // looked up.
        main.findViewById(R.id.two_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoFragment videos = fragment(main, VideoFragment.class);
        TabLayout tabs = videos.getView().findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 4);
        List<String> names = Arrays.asList("推荐", "搞笑", "美食", "旅行");
        assertEquals(names, texts(tabs));
        assertEquals(names, names(PrefsListUtils.loadList("video")));

        RecyclerView list = list(videos, 1);
        waitFor(() -> size(list) == 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(203, (int) ids(list).get(0));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id extra must be the String form of the tapped item's id.
        assertEquals(String.valueOf(ids(list).get(1)), next.getStringExtra("id"));
    }

    /** A cached "main" list gives the tabs instead of the server, and each tab loads its own category. */
    @Test
    public void cachedMainListGivesTheTabs() throws Exception {
        // Caches two categories, with cate ids 4 and 1, in an order the server does not use; tabs
        // in that order prove the cache was read instead of the server.
        PrefsListUtils.saveList(Arrays.asList(new CateBean("科技", 4, 2, null), new CateBean("推荐", 1, 1, null)), "main");
        MainActivity main = signedInMain();
        MainFragment home = fragment(main, MainFragment.class);
        // Category 4 is the first cached tab; its page must load only that category's items.
        RecyclerView list = list(home, 4);
        waitFor(() -> size(list) == 3);
        assertEquals(Arrays.asList(103, 107, 111), ids(list));
        assertEquals(Arrays.asList("科技", "推荐"), texts(home.getView().findViewById(R.id.tabLayout)));
    }

    /** Both feeds: pinned items first, a refresh puts top_content after them, load-more adds only unseen ids. */
    @Test
    public void feedsMergeRefreshAndLoadMoreWithoutDuplicates() throws Exception {
        MainActivity main = signedInMain();
        // These live arrays are changed below; the finally block trims each one back to its
        // original size so later tests see the server unchanged.
        JsonArray articles = server.data().getAsJsonArray("articles");
        JsonArray videos = server.data().getAsJsonArray("videos");
        int articleCount = articles.size();
        int videoCount = videos.size();
        try {
            // The home feed shows 3 pinned items ahead of its pages.
            checkMerge(list(fragment(main, MainFragment.class), 1), 3, articles, 9001);
            // Adds twelve extra videos, stamped at seconds 10 to 21 of one minute, so the video
            // feed has enough items for checkMerge's steps; the home feed needs none.
            for (int i = 0; i < 12; i++) add(videos, 9100 + i, "2024-01-01 00:00:" + (10 + i));
            main.findViewById(R.id.two_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The video feed has one pinned item.
            checkMerge(list(fragment(main, VideoFragment.class), 1), 1, videos, 9200);
        } finally {
            while (articles.size() > articleCount) articles.remove(articleCount);
            while (videos.size() > videoCount) videos.remove(videoCount);
        }
    }

    /**
     * For example, with pinned = 3 the first page holds 13 items and the refresh raises that to
     * 20. The pinned items at 0 to 2 stay put, the seven new items take 3 to 9, and the former
     * items 3 to 12 move to 10 to 19.
     */
    private static void checkMerge(RecyclerView list, int pinned, JsonArray items, int oldestId) throws Exception {
        // The list's direct parent must be the SmartRefreshLayout; if any wrapper sits in between,
        // this cast fails.
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        waitFor(() -> size(list) == pinned + 10);
        List<Integer> first = ids(list);
        refresh.autoRefresh();
        waitFor(() -> size(list) == pinned + 17);
        List<Integer> merged = ids(list);
        assertEquals(first.subList(0, pinned), merged.subList(0, pinned));
        assertEquals(first.subList(pinned, pinned + 10), merged.subList(pinned + 7, pinned + 17));
        shadowOf(Looper.getMainLooper()).idle();
        View tip = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tip_view);
        // The tip view on the first row must be showing after the refresh.
        assertEquals(View.VISIBLE, tip.getVisibility());

        // The 2023 timestamp is older than every other item, so load-more must place this one
        // last, at index pinned + 17.
        add(items, oldestId, "2023-01-01 00:00:00");
        list.scrollBy(0, 1 << 20);
        waitFor(() -> size(list) == pinned + 18);
        merged = ids(list);
        assertEquals(oldestId, (int) merged.get(pinned + 17));
        // No id may repeat, even when a loaded page overlaps items already shown.
        assertEquals(merged.size(), new HashSet<>(merged).size());

        // Resetting the toasts makes the wait below match only the toast from this second refresh.
        ShadowToast.reset();
        refresh.autoRefresh();
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // A refresh that finds nothing new must leave the list exactly as it was.
        assertEquals(merged, ids(list));
    }

    private static void add(JsonArray items, int id, String time) {
        // Copying the last item gives the new one every field that item has; deepCopy leaves the
        // original untouched.
        JsonObject item = items.get(items.size() - 1).getAsJsonObject().deepCopy();
        item.addProperty("id", id);
        item.addProperty("add_time", time);
        items.add(item);
    }

    private MainActivity signedInMain() {
        signIn();
        return start(MainActivity.class, new Intent());
    }

    /** The list of the host's page for category cate, once the pager has made it. */
    private static RecyclerView list(Fragment host, int cate) throws Exception {
        // A one-element array is used because the lambda can capture only effectively final
        // locals.
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                // Pages that have no view yet or no arguments are skipped; if several match, the
                // last one wins.
                if (f.getView() != null && f.getArguments() != null && f.getArguments().getInt("cate_id") == cate) {
                    found[0] = f.getView().findViewById(R.id.recyclerView);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int size(RecyclerView list) {
        // Counts only the adapter's data, unlike getItemCount, which can also count the adapter's
        // extra views such as the load-more footer.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static List<Integer> ids(RecyclerView list) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Each item's id comes from a reflective getId call, so any bean type that has that getter
        // works here.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) ids.add((Integer) call(item, "getId"));
        return ids;
    }

    private static Object call(Object item, String getter) throws Exception {
        return item.getClass().getMethod(getter).invoke(item);
    }
}
