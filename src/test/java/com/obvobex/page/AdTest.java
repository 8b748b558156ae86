/*
 * Tests, under Robolectric, how ads appear. A splash ad set in the start config is shown in the
 * splash frame instead of the splash image before the home screen. Pages also call the showAd and
 * hideAd bridge methods, which are routed by group and type. The tests use the inherited config,
 * launch, open and ask helpers, and read ask's JSON reply through its code and payload fields.
 */
package com.obvobex.page;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.R;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.utils.QuidUtil;
import com.obvobex.core.view.SplashView;
import com.obvobex.shellapp.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends PageCase {

    /**
     * An ad request in the bridge's JSON form, with group, type, app id and slot id.
     */
    private static final String BANNER = "{\"group\":\"csj\",\"type\":\"banner\",\"app_id\":\"5000001\",\"slot_id\":\"900000002\"}";

    /** The backend's start config with a CSJ splash ad, installed as a fresh fetch would leave it. */
    @Test
    public void splashShowsItsAdInsteadOfTheImageThenHidesForTheHome() throws Exception {
        JSONObject start = catalogStart();
        // The splash ad reuses the banner JSON with its type changed to splash.
        start.getJSONObject("splash_options").put("ad", new JSONObject(BANNER).put("type", "splash"));
        useConfig(start);
        agreed();
        // The auth uid is cleared so the test can watch the login that follows the splash set it.
        UserManager.setAuthUid(RuntimeEnvironment.getApplication(), "");
        MainActivity activity = launch().get();
        ViewGroup frame = activity.findViewById(R.id.qdoo_base_splash_frame);
        View splash = frame;
        // Walks up from the frame to its enclosing SplashView, whose visibility the test then
        // follows.
        while (!(splash instanceof SplashView)) {
            splash = (View) splash.getParent();
        }
        await("splash ad", () -> frame.getChildCount() == 1);
        assertTrue(texts(frame).contains("AD"));
        // While the ad shows, the splash image is gone rather than hidden behind it.
        assertEquals(View.GONE, activity.findViewById(R.id.qdoo_base_splash_img).getVisibility());
        assertTrue(splash.isShown());
        String quid = QuidUtil.getQuid(activity);
        // While the splash shows, the auth uid is not yet the device quid, which shows that login
        // waits for the splash to end.
        assertNotEquals(quid, UserManager.getAuthUid(activity));

        // A separate effectively final reference is needed for use inside the lambda.
        View shown = splash;
        await("splash hidden", () -> shown.getVisibility() == View.GONE);
        // Hiding the splash also removes the ad from its frame.
        assertEquals(0, frame.getChildCount());
        await("home", () -> {
            RecyclerView home = activity.findViewById(R.id.qdoo_base_home_recycler);
            // More than 7 items in a visible home list counts as the home screen having loaded.
            return home != null && home.isShown() && home.getAdapter() != null && home.getAdapter().getItemCount() > 7;
        });
        await("login after the splash", () -> quid.equals(UserManager.getAuthUid(activity)));
    }

    @Test
    public void pageShowsAndHidesAdsThroughTheManagerOfItsGroupAndType() throws Exception {
        Activity page = open("http://h5.qdoo.test/index.html");
        ViewGroup slot = page.findViewById(R.id.qdoo_base_ad_banner);

        // A shown banner answers code 0 with payload {"result":true} and adds one view to the
        // banner slot.
        JSONObject shown = ask(page, "showAd", BANNER);
        assertEquals(0, shown.getInt("code"));
        assertEquals("{\"result\":true}", shown.getString("payload"));
        assertEquals(1, slot.getChildCount());
        assertTrue(texts(slot).contains("AD"));

        // Hiding with the same request JSON removes that view again.
        JSONObject hidden = ask(page, "hideAd", BANNER);
        assertEquals("{\"result\":true}", hidden.getString("payload"));
        assertEquals(0, slot.getChildCount());

        // A reward ad in the other group also answers code 0 with a true result.
        JSONObject reward = ask(page, "showAd", "{\"group\":\"gdt\",\"type\":\"reward\",\"app_id\":\"1100001\",\"slot_id\":\"800001\"}");
        assertEquals(0, reward.getInt("code"));
        assertEquals("{\"result\":true}", reward.getString("payload"));
    }

    @Test
    public void unknownGroupOrTypeAnswersItsError() throws Exception {
        Activity page = open("http://h5.qdoo.test/index.html");
        // Code 1 with a msg naming the rejected type, because this group has no banner type.
        JSONObject type = ask(page, "showAd", "{\"group\":\"gdt\",\"type\":\"banner\",\"app_id\":\"1\",\"slot_id\":\"2\"}");
        assertEquals(1, type.getInt("code"));
        assertEquals("无效的type:banner", new JSONObject(type.getString("payload")).getString("msg"));
        // An unknown group is rejected with code 1 and a msg naming the group, before the type is
        // looked at.
        JSONObject group = ask(page, "hideAd", "{\"group\":\"other\",\"type\":\"banner\"}");
        assertEquals(1, group.getInt("code"));
        assertEquals("无效的group:other", new JSONObject(group.getString("payload")).getString("msg"));
    }
}
