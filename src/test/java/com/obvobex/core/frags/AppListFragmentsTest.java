/*
 * Drives the category, more and history app lists end to end: each test opens a fragment link,
 * builds the BaseFragmentActivity that the link asked for, and then checks the rows held by the
 * list's adapter. The helpers read the adapter rather than the screen. names counts only rows
 * backed by ItemAppModel, and last returns the footer or error row that ends the list. Paging is
 * checked as a first page of 30 apps under a MoreLoading footer, then the rest once the list is
 * scrolled to its end or reloaded, ending in a no-more footer.
 */
package com.obvobex.core.frags;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvobex.AppTestCase;
import com.obvobex.core.QDoo;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.frags.items.CommonError;
import com.obvobex.core.frags.items.HistoryNoMore;
import com.obvobex.core.frags.items.MoreLoading;
import com.obvobex.core.frags.items.MoreNoMore;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.ui.BaseFragment;
import com.obvobex.core.ui.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 6 (category), 7 (more) and 8 (history): app lists opened by fragment links, paged from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppListFragmentsTest extends AppTestCase {

    @Test
    public void categoryLinkShowsCategoriesAndPagesTheSelectedOnesApps() {
        agreed();
        BaseFragmentActivity page = open(launch().get(), "qdoo://fragment/qdoo_category");
        RecyclerView categories = page.findViewById(R.id.qdoo_base_app_category_recycler);
        final RecyclerView apps = page.findViewById(R.id.qdoo_base_app_category_apps_recycler);
        // The first category (热门推荐) is selected: its six apps, then the no-more footer.
        await("hot apps", () -> last(apps) instanceof MoreNoMore);
        assertEquals(Arrays.asList("消消乐大师", "跑酷英雄", "疯狂赛车", "小游戏合集", "五子棋", "泡泡龙"), names(apps));
        assertTrue(texts(categories).containsAll(Arrays.asList("热门推荐", "新游上线", "益智解谜", "动作冒险", "休闲小游戏", "实用工具")));
        assertTrue(texts(page).contains("分类"));

        // 休闲小游戏 holds 41 apps: a first page of 30 with a loading footer, the rest near the end.
        tap(categories, "休闲小游戏");
        // Both conditions are needed. The count alone says nothing about more pages, and
        // MoreLoading rules out the previous category's list, which ended in MoreNoMore.
        await("casual page 1", () -> last(apps) instanceof MoreLoading && names(apps).size() == 30);
        scrollToEnd(apps);
        await("casual page 2", () -> last(apps) instanceof MoreNoMore);
        // The expected order is one shared app first, then 休闲游戏 1 to 40. That is 1 + 40 = 41 rows,
        // of which page 2 supplies the last 11.
        List<String> expected = new ArrayList<>(Arrays.asList("泡泡龙"));
        for (int n = 1; n <= 40; n++) {
            expected.add("休闲游戏 " + n);
        }
        assertEquals(expected, names(apps));
    }

    @Test
    public void failedCategoryLoadMoreStillSwitchesOnTapAndAppendsOnRetry() {
        // Opened from the application with a category id, so the casual category is selected from
        // the start.
        BaseFragmentActivity page = open(RuntimeEnvironment.getApplication(), CategoryFragment.getRouter("c_casual"));
        RecyclerView categories = page.findViewById(R.id.qdoo_base_app_category_recycler);
        final RecyclerView apps = page.findViewById(R.id.qdoo_base_app_category_apps_recycler);
        await("casual page 1", () -> names(apps).size() == 30 && texts(categories).contains("益智解谜"));
        String api = backend.url();
        // With the API url pointed where no request succeeds, the next load-more fails while page
        // 1 stays on screen.
        QDooSettings.setApiUrl("http://127.0.0.1:1");
        scrollToEnd(apps);
        await("load-more error row", () -> last(apps) instanceof CommonError);
        // The url is restored before the tap, so the switch loads normally; the point is that a
        // failed load-more does not block switching categories.
        QDooSettings.setApiUrl(api);
        tap(categories, "益智解谜");
        await("puzzle apps", () -> last(apps) instanceof MoreNoMore);
        assertEquals(Arrays.asList("消消乐大师", "数独挑战", "成语接龙", "五子棋"), names(apps));

        // A retry of a failed load-more appends the page to the apps shown.
        tap(categories, "休闲小游戏");
        await("casual page 1 again", () -> names(apps).size() == 30);
        QDooSettings.setApiUrl("http://127.0.0.1:1");
        scrollToEnd(apps);
        await("second error row", () -> last(apps) instanceof CommonError);
        QDooSettings.setApiUrl(api);
        // Tapping the error row retries the failed page. 30 shown plus 11 fetched gives 41, so the
        // page is appended rather than replacing the list.
        tap(apps, "加载失败，点击重试");
        await("casual page 2", () -> last(apps) instanceof MoreNoMore);
        assertEquals(41, names(apps).size());
    }

    @Test
    public void networkChangeAppendsTheNextPageOfEachList() {
        Context app = RuntimeEnvironment.getApplication();
        UserManager.setToken(app, "qdoo-token-carol");
        // Each row holds the link, the recycler id, the footer class that ends page 2, and the
        // total count. Both casual lists give 41 (30 + 11); history gives 32 (30 + 2).
        Object[][] lists = {
                {CategoryFragment.getRouter("c_casual"), R.id.qdoo_base_app_category_apps_recycler, MoreNoMore.class, 41},
                {MoreFragment.getRouter("休闲小游戏", "c_casual"), R.id.qdoo_base_app_more_recycler, MoreNoMore.class, 41},
                {"qdoo://fragment/qdoo_history", R.id.qdoo_base_app_history_recycler, HistoryNoMore.class, 32}};
        for (Object[] list : lists) {
            BaseFragmentActivity page = open(app, (String) list[0]);
            final RecyclerView apps = page.findViewById((Integer) list[1]);
            await("page 1 of " + list[0], () -> names(apps).size() == 30);
            // Every fragment in the activity is cast to BaseFragment and told the network changed;
            // this alone must bring in the next page, with no scroll.
            for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
                ((BaseFragment) fragment).onNetworkChange();
            }
            await("page 2 of " + list[0], () -> ((Class<?>) list[2]).isInstance(last(apps)));
            // The link is the failure message, and the Integer from the table is compared by
            // equals with the boxed size.
            assertEquals((String) list[0], list[3], names(apps).size());
        }
    }

    @Test
    public void moreLinkPagesThatCategorysApps() {
        BaseFragmentActivity page = open(RuntimeEnvironment.getApplication(), MoreFragment.getRouter("休闲小游戏", "c_casual"));
        final RecyclerView apps = page.findViewById(R.id.qdoo_base_app_more_recycler);
        await("page 1", () -> last(apps) instanceof MoreLoading && names(apps).size() == 30);
        assertTrue(texts(page).contains("休闲小游戏"));
        scrollToEnd(apps);
        await("page 2", () -> last(apps) instanceof MoreNoMore);
        assertEquals(41, names(apps).size());
        assertEquals("休闲游戏 40", names(apps).get(40));
    }

    @Test
    public void historyListsTheUsersAppsOnlyWithAToken() {
        Context app = RuntimeEnvironment.getApplication();
        UserManager.setToken(app, "");
        BaseFragmentActivity page = open(app, "qdoo://fragment/qdoo_history");
        final RecyclerView apps = page.findViewById(R.id.qdoo_base_app_history_recycler);
        // The backend refuses the user endpoint without a token: the error row shows.
        await("error row", () -> last(apps) instanceof CommonError);
        assertTrue(texts(apps).contains("加载失败，点击重试"));

        // With carol's token a tap on the row loads her 32 apps, 30 first and the rest near the end.
        UserManager.setToken(app, "qdoo-token-carol");
        // The error row is the only child, so clicking the first child retries, now with the token
        // set.
        apps.getChildAt(0).performClick();
        await("page 1", () -> names(apps).size() == 30);
        scrollToEnd(apps);
        await("page 2", () -> last(apps) instanceof HistoryNoMore);
        List<String> names = names(apps);
        assertEquals(32, names.size());
        // The first three rows and the 32nd pin the order: two named apps, then 休闲游戏 1 through 30.
        assertEquals(Arrays.asList("跑酷英雄", "消消乐大师", "休闲游戏 1"), names.subList(0, 3));
        assertEquals("休闲游戏 30", names.get(31));
    }

    /** Opens the link as the app does and starts the activity it asked for. */
    private static BaseFragmentActivity open(Context from, String link) {
        QDoo.openLink(from, link, null);
        // Robolectric records started activities instead of running them, so the recorded intent
        // is built into a set-up activity here.
        Intent intent = next(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
        return Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
    }

    /**
     * Returns null for an empty adapter. instanceof on null is false, so footer conditions stay
     * false instead of throwing.
     */
    private static ItemView<?> last(RecyclerView list) {
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) list.getAdapter();
        return adapter.getItemCount() == 0 ? null : adapter.getItem(adapter.getItemCount() - 1);
    }

    /** The names of the app rows, in list order. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Footer, loading and error rows carry other data and are skipped.
        for (ItemView<?> item : ((RecyclerViewAdapter) list.getAdapter()).getItems()) {
            if (item.getData() instanceof ItemAppModel) {
                names.add(((ItemAppModel) item.getData()).getApp().getName());
            }
        }
        return names;
    }

    private static void tap(RecyclerView list, String text) {
        // Only rows laid out as children are searched, so the text must be on screen; otherwise
        // the AssertionError lists what was shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not shown in " + texts(list));
    }

    private static void scrollToEnd(RecyclerView list) {
        idle(250);
        // The last adapter position is the footer row; scrolling to it is what the tests rely on
        // to fetch the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(50);
    }
}
