/*
 * Single-fragment host that opens the page named by the "link" extra under a toolbar titled by the
 * "title" extra, with a back icon that finishes the activity. switchFragment looks up a fragment
 * already registered under "flg_" plus the link, for example after recreation, and otherwise asks
 * FragManager to build one. commitFragment hides the previously shown fragment and adds or shows
 * the target in the frame. setActivityTitle, which BaseFragment forwards to, writes into the same
 * toolbar title.
 */
package com.obvobex.core.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obvobex.core.R;
import com.obvobex.core.manager.FragManager;
import com.obvobex.core.view.font.FontIcon;

public class BaseFragmentActivity extends BaseSuperActivity {

    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_TITLE = "title";

    /**
     * The fragment most recently committed, hidden when another is switched in.
     */
    private Fragment mCurrentFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchFragment(getIntentParam(EXTRA_LINK));
        getToolBar().show();
        getToolBar().title().title(getIntentParam(EXTRA_TITLE));
        getToolBar().leftOne().icon(FontIcon.icon_back).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    @Override
    public void setActivityTitle(String title) {
        getToolBar().title().title(title);
    }

    private void switchFragment(String link) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Without a link extra the tag becomes "flg_null".
        String tag = "flg_" + link;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = FragManager.createFragment(link, tag);
        }
        // If FragManager cannot build a fragment for the link, nothing is committed and the frame
        // stays empty.
        if (fragment == null) {
            return;
        }
        commitFragment(fragment, tag);
    }

    private void commitFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The new fragment is marked visible and the old one invisible, so both hints match the
        // hide and show in this transaction.
        fragment.setUserVisibleHint(true);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
            mCurrentFragment.setUserVisibleHint(false);
            transaction.hide(mCurrentFragment);
        }
        // A fragment is added only when none is registered under the tag; otherwise the registered
        // one is shown.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            transaction.add(R.id.qdoo_base_fragment_frame, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets the switch run after the state has been saved; a change
        // made then may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

}
