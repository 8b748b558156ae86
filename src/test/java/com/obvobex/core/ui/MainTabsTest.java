/*
 * Checks the main activity's bottom tab bar with no user token. It shows four tabs, and a tab
 * click swaps the shown fragment, found by its tag. The tab that needs a login starts the login
 * page instead of switching. The tags flg_首页_home, flg_分类_category and flg_最近_history must match
 * the ones the activity gives its fragments.
 */
package com.obvobex.core.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.AppTestCase;
import com.obvobex.core.R;
import com.obvobex.core.frags.CategoryFragment;
import com.obvobex.core.frags.HomeFragment;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.view.NavigationBar;
import com.obvobex.shellapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestCase {

    @Test
    public void tabsSwitchFragmentsAndLoginTabAsksToLogIn() {
        agreed();
        // An empty token means no user, which is what makes the third tab ask for a login.
        UserManager.setToken(RuntimeEnvironment.getApplication(), "");
        final MainActivity activity = launch().get();
        final View bar = activity.findViewById(R.id.qdoo_base_main_navigation_layout);
        await("tabs", () -> bar.getVisibility() == View.VISIBLE);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.qdoo_base_main_navigation_view)).getChildAt(0);
        assertEquals(Arrays.asList("首页", "分类", "最近", "下载"), texts(tabs));
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("flg_首页_home");
        assertTrue(home instanceof HomeFragment);

        idle(250);
        tabs.getChildAt(1).performClick();
        idle(50);
        Fragment category = activity.getSupportFragmentManager().findFragmentByTag("flg_分类_category");
        assertTrue(category instanceof CategoryFragment);
        assertTrue(category.isVisible());
        // Switching hides the home fragment rather than removing it, so the same instance is
        // checked.
        assertTrue(home.isHidden());

        dropStarted();
        idle(250);
        tabs.getChildAt(2).performClick();
        idle(50);
        Intent login = next(RuntimeEnvironment.getApplication(), WebNorActivity.class);
        assertTrue(login.getStringExtra("url"), login.getStringExtra("url").contains("/login.html?payload="));
        // After the login tab, no history fragment exists, the category stays shown, and the bar
        // keeps the second tab current rather than the tapped third.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("flg_最近_history"));
        assertTrue(category.isVisible());
        assertFalse(home.isVisible());
        assertTrue("the bar keeps the shown tab", ((NavigationBar.Item<?>) tabs.getChildAt(1)).isCurrent());
        assertFalse(((NavigationBar.Item<?>) tabs.getChildAt(2)).isCurrent());
    }
}
