/*
 * Shows a non-cancelable reward dialog with a title, an optional description and button, and an
 * optional banner area under a close-button countdown. Setters store data and call refresh.
 * onRefreshView writes that data into the views bound in onInitView; when the banner is on, it
 * also requests an ad through AdManager and restarts the countdown. While the countdown runs, the
 * close view is hidden and the remaining seconds are shown, and on finish the close view returns.
 * The ad callback reveals either the ad container or a fallback image taken from the app config's
 * banner options.
 */
package com.obvobex.core.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvobex.core.QDoo;
import com.obvobex.core.R;
import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdView;
import com.obvobex.core.manager.AdManager;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.request.model.ItemAdModel;
import com.obvobex.core.ui.BaseDialog;
import com.obvobex.core.utils.TextUtil;
import com.obvobex.core.view.CardView;
import com.obvobex.core.view.NetImageView;

public class RewardDialog extends BaseDialog {

    /**
     * Countdown length in milliseconds before the close view appears; 5000 gives a five-second
     * wait.
     */
    private int mCloseCountDown = 5000;

    /**
     * Container the ad is rendered into; it becomes visible only after the ad reports onLoad.
     */
    private CardView mBannerView = null;
    /**
     * Fallback banner holding mNoBannerImage; it becomes visible only when the ad reports an
     * error.
     */
    private CardView mNoBannerView = null;
    private ImageView mCloseView = null;
    private TextView mCountDown = null;
    private NetImageView mNoBannerImage = null;
    // UI
    private TextView mTitleView = null;
    private TextView mDescView = null;
    private TextView mBtnView = null;
    // data
    private String mTitle = "";
    private String mDesc = "";
    private String mBtn = "";

    /**
     * When false, refresh hides both banner containers and the countdown and shows the close view
     * at once.
     */
    private boolean mShowBanner = true;

    /**
     * At most one timer is live, because initCountDown stops the previous one before creating the
     * next.
     */
    private CountDownTimer mDownTimer = null;
    private View.OnClickListener mBtnListener = null;

    public RewardDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.NO_GRAVITY;
    }

    @Override
    protected int getContentAnimation() {
        return R.style.QDooAnim_WindowBottom;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_dialog_reward;
    }

    @Override
    protected void onInitView(View view) {
        // 点击空白处不取消
        setCancelable(false);
        mCloseView = view.findViewById(R.id.qdoo_base_reward_dialog_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing cancels: DialogManager replaces the dismiss listener, the cancel one stays.
                cancel();
            }
        });
        mCountDown = view.findViewById(R.id.qdoo_base_reward_dialog_count_down);
        mTitleView = view.findViewById(R.id.qdoo_base_reward_dialog_title);
        mDescView = view.findViewById(R.id.qdoo_base_reward_dialog_desc);
        mBtnView = view.findViewById(R.id.qdoo_base_reward_dialog_btn);
        mBannerView = view.findViewById(R.id.qdoo_base_reward_dialog_banner_frame);
        mNoBannerView = view.findViewById(R.id.qdoo_base_reward_dialog_banner_custom);
        mNoBannerImage = view.findViewById(R.id.qdoo_base_reward_dialog_banner_img);
        mBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the caller's listener runs; the listener is read at click time,
                // so setBtnListener needs no refresh.
                dismiss();
                if (mBtnListener != null) {
                    mBtnListener.onClick(v);
                }
            }
        });
        refresh();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onRefreshView() {
        super.onRefreshView();
        // Setters may run before onInitView binds the views; in that case this returns, and the
        // values are applied by the refresh at the end of onInitView.
        if (mTitleView == null || mDescView == null || mBtnView == null) {
            return;
        }
        TextUtil.setTextViewText(mTitleView, mTitle);
        // Empty description or button text hides that view instead of leaving a blank one.
        if (TextUtils.isEmpty(mDesc)) {
            mDescView.setVisibility(View.GONE);
        } else {
            mDescView.setVisibility(View.VISIBLE);
            TextUtil.setTextViewText(mDescView, mDesc);
        }

        if (TextUtils.isEmpty(mBtn)) {
            mBtnView.setVisibility(View.GONE);
        } else {
            mBtnView.setVisibility(View.VISIBLE);
            TextUtil.setTextViewText(mBtnView, mBtn);
        }

        // Each refresh with the banner on requests the ad again and restarts the countdown from
        // its full length, so any setter called later resets the wait.
        if (mShowBanner) {
            showAd(getOwnerActivity());
            initCountDown(mCloseCountDown);
        } else {
            // Stopping the timer first keeps a pending onTick or onFinish from switching the close
            // and countdown views back.
            stopCountDown();
            mCloseView.setVisibility(View.VISIBLE);
            mCountDown.setVisibility(View.GONE);
            mBannerView.setVisibility(View.GONE);
            mNoBannerView.setVisibility(View.GONE);
        }
    }

    private void showAd(Activity activity) {
        final AppConfigModel configModel = AppConfigModel.getConfig();
        // getOwnerActivity returns null when no owner activity was set; in that case, or without
        // banner options, nothing is loaded and the banner views keep their current visibility.
        if (activity == null
                || configModel == null
                || configModel.getBannerOptions() == null) {
            return;
        }
        // Both containers start hidden and the ad callback reveals one of them; if the options
        // carry no ad, neither appears.
        mBannerView.setVisibility(View.GONE);
        mNoBannerView.setVisibility(View.GONE);
        mNoBannerImage.setImageUrl(configModel.getBannerOptions().getImage());
        mNoBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at tap time from the config captured when showAd ran.
                QDoo.openLink(v.getContext(), configModel.getBannerOptions().getLink(), null);
            }
        });
        if (configModel.getBannerOptions().getAd() != null) {
            displayAd(activity, configModel.getBannerOptions().getAd());
        }
    }

    private void displayAd(Activity activity, ItemAdModel adModel) {
        // Only the banner slot is supplied; the other ad slots return null and the loading hooks
        // do nothing.
        AdManager.showAd(activity, adModel.getParams(), new IAdListener() {
            @Override
            public IAdView getAdView() {
                return new IAdView() {
                    @Override
                    public ViewGroup getBannerAdView() {
                        return mBannerView;
                    }

                    @Override
                    public ViewGroup getInteractionAdView() {
                        return null;
                    }

                    @Override
                    public ViewGroup getInteractionMaskView() {
                        return null;
                    }

                    @Override
                    public View getInteractionCloseView() {
                        return null;
                    }

                    @Override
                    public ViewGroup getSplashAdView() {
                        return null;
                    }

                    @Override
                    public void showAdLoading() {

                    }

                    @Override
                    public void hideAdLoading() {

                    }
                };
            }

            @Override
            public void onError(String error) {
                // On error, the fallback image banner is shown in place of the ad container.
                if (mNoBannerView != null) {
                    mNoBannerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoad() {
                if (mBannerView != null) {
                    mBannerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHide() {

            }

            @Override
            public void onResult(boolean success) {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onShow() {

            }
        });
    }

    public void setReward(int type, float value) {
        AppConfigModel.TradeOption tradeOption = AppConfigModel.getConfig().getTradeOptions(type);
        if (tradeOption != null) {
            // Builds an HTML-tagged title coloured per trade option. For example, colour #FF9900,
            // value 2.5 and name X give 恭喜获得<font color="#FF9900">2.5</font>X, while a value of 10
            // prints as 10.0. An unknown type leaves the title unchanged.
            setTitle("恭喜获得<font color=\"" + tradeOption.getColor() + "\">" + value + "</font>" + tradeOption.getName());
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        refresh();
    }

    public void setDesc(String desc) {
        mDesc = desc;
        refresh();
    }

    public void setBtn(String btn) {
        mBtn = btn;
        refresh();
    }

    public void setBtnListener(View.OnClickListener btnListener) {
        mBtnListener = btnListener;
    }

    public void setShowBanner(boolean showBanner) {
        mShowBanner = showBanner;
        refresh();
    }

    /**
     * Takes milliseconds; when the banner is on, the refresh restarts a running countdown with the
     * new length.
     */
    public void setCloseCountDown(int closeCountDown) {
        mCloseCountDown = closeCountDown;
        refresh();
    }

    private void stopCountDown() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    private void initCountDown(int millisInFuture) {
        stopCountDown();
        // 总时间  间隔时间
        mDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds instead of truncating, so 4998 ms left shows 5 rather than 4 and a 5000
                // ms countdown starts its label at 5.
                int cn = Math.round((float) millisUntilFinished / 1000f);
                if (null != mCloseView) {
                    // Hidden on every tick, so the dialog cannot be closed from this view until
                    // onFinish.
                    mCloseView.setVisibility(View.GONE);
                }
                if (null != mCountDown) {
                    mCountDown.setVisibility(View.VISIBLE);
                    mCountDown.setText(cn + "");
                }
            }

            @Override
            public void onFinish() {
                if (null != mCountDown) {
                    mCountDown.setVisibility(View.GONE);
                }
                if (null != mCloseView) {
                    mCloseView.setVisibility(View.VISIBLE);
                }
            }
        };
        mDownTimer.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so it does not keep ticking against the views of a dialog that has left
        // the window.
        stopCountDown();
    }
}
