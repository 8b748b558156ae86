/*
 * Checks the home fragment after launch with a user token. It covers the order of the list's item
 * kinds, the float button's link, icon reloading in a reused view, and the activity each kind of
 * app row starts. shape condenses the adapter into a string of kinds, indexOf finds a row by item
 * class and app id, and tap clicks that row and returns the intent it started.
 */
package com.obvobex.core.frags;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvobex.AppTestCase;
import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.frags.items.HomeAppGalleryBanner;
import com.obvobex.core.frags.items.HomeAppGridFull;
import com.obvobex.core.frags.items.HomeAppGridSimple;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.ui.WebAppActivity;
import com.obvobex.core.ui.WebNorActivity;
import com.obvobex.core.view.NetImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestCase {

    /** The home list as its item kinds in order, runs written as Kind×n. */
    public static String shape(RecyclerViewAdapter adapter) {
        StringBuilder out = new StringBuilder();
        String last = null;
        int run = 0;
        // The loop runs one step past the end with a null kind, so the last run is written too.
        // For kinds A, A, B it writes A×2 on reaching B, then B at the null step, giving "A×2, B".
        // An empty adapter gives an empty string, and equal kinds next to each other merge into
        // one run.
        for (int i = 0; i <= adapter.getItemCount(); i++) {
            String kind = i < adapter.getItemCount() ? adapter.getItem(i).getClass().getSimpleName() : null;
            if (last != null && !last.equals(kind)) {
                // The separator goes only between runs, and a run of one gets no ×n.
                out.append(out.length() > 0 ? ", " : "").append(last).append(run > 1 ? "×" + run : "");
                run = 0;
            }
            last = kind;
            run++;
        }
        return out.toString();
    }

    /** Taps the view shown for the list item and returns the activity it started. */
    private static Intent tap(RecyclerView list, int position) {
        dropStarted();
        // Scrolling first gives the row a view holder, since findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        list.scrollToPosition(position);
        idle(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int indexOf(RecyclerViewAdapter adapter, Class<?> kind, String appId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ItemView<?> item = adapter.getItem(i);
            // The kind is checked before the cast, so only rows of that class need ItemAppModel
            // data. Several rows share a class, and the id picks one of them.
            if (kind.isInstance(item) && appId.equals(((ItemAppModel) item.getData()).getId())) {
                return i;
            }
        }
        throw new AssertionError(appId + " not in the home list");
    }

    @Test
    public void homeShowsEachPartAndOpensApps() {
        agreed();
        UserManager.setToken(RuntimeEnvironment.getApplication(), "qdoo-token-alice");
        Activity activity = launch().get();
        // The list view and its adapter may not exist yet, hence the null checks; the wait ends
        // once a HomeHistory row is present.
        await("home with history", () -> {
            RecyclerView home = activity.findViewById(R.id.qdoo_base_home_recycler);
            return home != null && home.getAdapter() != null
                    && shape((RecyclerViewAdapter) home.getAdapter()).contains("HomeHistory");
        });
        RecyclerView list = activity.findViewById(R.id.qdoo_base_home_recycler);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) list.getAdapter();
        assertEquals("CommonTrade, HomeResourceBanner, HomeNav, HomeHistory, "
                + "HomeTitle, HomeAppGridSimple×6, HomeTitle, HomeAppGridFull×4, HomeTitle, HomeAppGalleryBox×4, "
                + "HomeTitle, HomeAppGalleryBanner×3, HomeTitle, HomeAppBanner×2, HomeTitle, HomeMore×4, "
                + "HomeTitle, HomeAppDefault×4, HomeFoot", shape(adapter));
        // The final HomeFoot row carries the end-of-list text as its data.
        assertEquals("— 已经到底啦 —", adapter.getItem(adapter.getItemCount() - 1).getData());

        View floatView = activity.findViewById(R.id.qdoo_base_home_float);
        assertTrue("float resource home_float shows", floatView.isShown());
        floatView.performClick();
        Intent sign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://h5.qdoo.test/index.html#sign", sign.getStringExtra("url"));

        // A reused row's icon shown for a url, then for none, then for that url again loads it again.
        NetImageView icon = find(list, NetImageView.class);
        String url = backend.url() + "/icon.png";
        // The middle call with an empty url clears the icon; the check after the loop shows that
        // the third call set the url again.
        for (String each : new String[]{url, "", url}) {
            icon.setImageUrl(each, R.mipmap.qdoo_base_icon_default);
        }
        assertTrue(icon.getController().toString(), icon.getController().toString().contains(url));

        // Three kinds of app row open differently. The simple grid and full grid rows start
        // WebNorActivity with a url, while the gallery banner starts WebAppActivity with the app
        // id as stack_id.
        Intent link = tap(list, indexOf(adapter, HomeAppGridSimple.class, "a9"));
        assertEquals(WebNorActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://h5.qdoo.test/index.html", link.getStringExtra("url"));

        Intent html = tap(list, indexOf(adapter, HomeAppGridFull.class, "a10"));
        assertEquals(WebNorActivity.class.getName(), html.getComponent().getClassName());
        assertTrue(html.getStringExtra("url"), html.getStringExtra("url").contains("/page.html?payload="));

        Intent app = tap(list, indexOf(adapter, HomeAppGalleryBanner.class, "a5"));
        assertEquals(WebAppActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("a5", app.getStringExtra("stack_id"));
    }
}
