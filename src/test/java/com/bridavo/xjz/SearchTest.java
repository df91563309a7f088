/*
 * Robolectric tests of SearchActivity against the test server's article data, and of the keyword
 * history that SearchHistoryHelper stores. A search types into edit_query and clicks text_search
 * through search(), then waitFor polls until the results adapter reaches the expected count.
 * stored() reads the helper's rows directly, so the history on screen can be compared with what
 * was saved. The first test adds articles to the server's shared JSON data and removes them in a
 * finally block, so later tests see the list they started with.
 */
package com.bridavo.xjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavo.xjz.activity.ArticleDetailActivity;
import com.bridavo.xjz.activity.SearchActivity;
import com.bridavo.xjz.greendao.Bean.SearchBean;
import com.bridavo.xjz.greendao.search.SearchHistoryHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The search screen, its paged results and its history kept in SQLite. */
public class SearchTest extends AppTest {

    /** The helper keeps its database open across tests (a static instance): start each from no history. */
    @Before
    public void clearHistory() {
        SearchHistoryHelper.deleteAll();
    }

    /** A search pages its results without repeats, a result opens, the history lists, deletes and clears. */
    @Test
    public void searchPagesResultsAndKeepsHistory() throws Exception {
        signIn();
        JsonArray articles = server.data().getAsJsonArray("articles");
        // Remembers the original size so the finally block removes exactly the articles added
        // here, which sit at the end of the array.
        int before = articles.size();
        try {
            // Adds ids 9001 to 9012, each titled with its number and dated on that day, so their
            // order by date is known.
            for (int i = 1; i <= 12; i++) {
                articles.add(article(9000 + i, i));
            }
            SearchActivity search = start(SearchActivity.class, null);
            RecyclerView results = search.findViewById(R.id.search_recyclerview);
            search("翻页测试", search);
            // A first page holds ten results out of the twelve matches.
            waitFor(() -> results.getAdapter().getItemCount() == 10);
            assertEquals(View.VISIBLE, search.findViewById(R.id.relative1).getVisibility());
            assertEquals(View.GONE, search.findViewById(R.id.recyclerView_his).getVisibility());
            // The newest article, day 12, is expected first.
            assertEquals("翻页测试第12篇", texts(results, R.id.tv_title).get(0));

            // A newer article added before the second page would shift an offset-based page by
            // one; the checks expect twelve distinct titles ending with day 1, so the new one is
            // not shown and no title repeats.
            articles.add(article(9013, 13));
            dragUp(search.findViewById(R.id.refreshLayout));
            waitFor(() -> results.getAdapter().getItemCount() == 12);
            List<String> titles = texts(results, R.id.tv_title);
            assertEquals(12, titles.stream().distinct().count());
            assertEquals("翻页测试第1篇", titles.get(11));

            // This word is expected to match one article, id 102 in the server data, which the
            // detail screen must receive in the "id" extra.
            search("红烧肉", search);
            waitFor(() -> results.getAdapter().getItemCount() == 1);
            results.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent next = shadowOf(search).getNextStartedActivity();
            assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(102, next.getIntExtra("id", 0));

            RecyclerView history = search.findViewById(R.id.recyclerView_his);
            ((EditText) search.findViewById(R.id.edit_query)).setText("");
            assertEquals(View.VISIBLE, history.getVisibility());
            assertEquals(Arrays.asList("红烧肉", "翻页测试"), texts(history, R.id.text_name));
            // Deleting the second row removes "翻页测试" both from the list and from the database.
            history.getChildAt(1).findViewById(R.id.img_deleate).performClick();
            assertEquals(Collections.singletonList("红烧肉"), texts(history, R.id.text_name));
            assertEquals(Collections.singletonList("红烧肉"), stored());

            // Clearing hides the clear button, shows the empty state and leaves no stored row.
            search.findViewById(R.id.text_clean).performClick();
            assertEquals(View.GONE, search.findViewById(R.id.text_clean).getVisibility());
            assertEquals("暂无搜索历史", emptyText(history));
            assertTrue(stored().isEmpty());
        } finally {
            // Removes by index at the original size, so each pass drops the next added article
            // until the array is back to its start size.
            while (articles.size() > before) {
                articles.remove(before);
            }
        }
    }

    /** At most ten words are kept, the oldest dropped; a repeated word (keyboard search) moves to the top once. */
    @Test
    public void historyKeepsTenAndMovesARepeatedWordToTheTop() throws Exception {
        signIn();
        SearchActivity search = start(SearchActivity.class, null);
        // Eleven searches against a limit of ten drop the oldest, "词1", leaving "词11" down to
        // "词2".
        for (int i = 1; i <= 11; i++) {
            search("词" + i, search);
        }
        EditText query = search.findViewById(R.id.edit_query);
        query.setText("词3");
        // Searching "词3" again from the keyboard moves it to the top instead of adding a second
        // row: "词3", "词11" ... "词4", "词2".
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        List<String> expected = Arrays.asList("词3", "词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词2");
        assertEquals(expected, stored());
        query.setText("");
        assertEquals(expected, texts(search.findViewById(R.id.recyclerView_his), R.id.text_name));
    }

    /** An empty search is refused by button and keyboard; a search without match (status 101) shows the empty state. */
    @Test
    public void emptySearchIsRefusedAndNoMatchShowsTheEmptyState() throws Exception {
        signIn();
        SearchActivity search = start(SearchActivity.class, null);
        // Both the button and the keyboard action are tried with an empty query; neither may store
        // a word or show the results area.
        search.findViewById(R.id.text_search).performClick();
        ((EditText) search.findViewById(R.id.edit_query)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_hint).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.relative1).getVisibility());

        // No article matches, so the results area appears with only its empty view.
        search("没有这样的文章", search);
        waitFor(() -> search.findViewById(R.id.relative1).getVisibility() == View.VISIBLE);
        RecyclerView results = search.findViewById(R.id.search_recyclerview);
        assertTrue(texts(results, R.id.tv_title).isEmpty());
        assertEquals("暂无数据", emptyText(results));
    }

    /**
     * Builds a server article whose title and date carry the day; the day is padded to two digits,
     * so 5 becomes "05" and the dates sort by day.
     */
    private static JsonObject article(int id, int day) {
        return JsonParser.parseString("{\"id\": " + id + ", \"cate\": 5, \"title\": \"翻页测试第" + day
                + "篇\", \"image\": [], \"price\": \"0.06\", \"money\": \"0.30\", \"add_time\": \"2001-01-"
                + String.format("%02d", day) + " 08:00:00\", \"shares\": [0, 0, 0], \"content\": \"<p>翻页</p>\"}").getAsJsonObject();
    }

    private static void search(String words, SearchActivity search) {
        ((EditText) search.findViewById(R.id.edit_query)).setText(words);
        search.findViewById(R.id.text_search).performClick();
    }

    /**
     * Returns the keywords in the order the helper gives them, which the tests expect to be newest
     * first.
     */
    private static List<String> stored() {
        List<String> words = new ArrayList<>();
        for (SearchBean bean : SearchHistoryHelper.getAll()) {
            words.add(bean.getKeyWords());
        }
        return words;
    }

    /**
     * Lays the list out, expects exactly one child, the empty view, and returns the text of that
     * view's first child.
     */
    private static String emptyText(RecyclerView list) {
        layout(list);
        assertEquals(1, list.getChildCount());
        return ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString();
    }
}
