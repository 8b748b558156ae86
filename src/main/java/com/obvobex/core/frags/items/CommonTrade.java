/*
 * Shows up to three trade values in one full-width cell, each slot driven by the app config.
 * bindView first pulls the values for types 1, 2 and 3 out of the trade list. For each slot it
 * then reads the matching trade option from AppConfigModel.getConfig(). A missing or hidden option
 * hides the slot; otherwise the slot gets a click that opens the option's link, an icon, an
 * optional button text and the formatted value with its unit. The three slots repeat the same
 * steps with their own view ids.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvobex.core.QDoo;
import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.request.model.UserTradeModel;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.NumberUtil;
import com.obvobex.core.view.NetImageView;

import java.util.List;

public class CommonTrade extends ItemView<CommonTrade.Data> {

    /**
     * Holds the user's trade list; the list may be null, which makes every shown slot read "--".
     */
    public static class Data {
        private List<UserTradeModel> tradeList;

        public Data(List<UserTradeModel> tradeList) {
            this.tradeList = tradeList;
        }
    }

    public CommonTrade(Data data) {
        super(data);
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_common_trade, parent, false);
    }

    /**
     * data itself must be non-null because tradeList is read from it directly; only the list may
     * be null.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(View view, Data data) {
        // -1 means no trade data is available and the value is shown as "--"
        float qdoo = -1;
        float score = -1;
        float coin = -1;
        // A non-null list resets all three values to 0, so a type missing from the list shows a
        // formatted zero rather than "--".
        if (data.tradeList != null) {
            qdoo = 0;
            score = 0;
            coin = 0;
            // If a type appears more than once, the last entry wins, and types other than 1, 2 and
            // 3 are ignored; for example entries (type 1, 5) then (type 1, 8) leave qdoo at 8.
            for (int i = 0; i < data.tradeList.size(); i++) {
                if (data.tradeList.get(i).getType() == 1) {
                    qdoo = data.tradeList.get(i).getValue();
                } else if (data.tradeList.get(i).getType() == 2) {
                    score = data.tradeList.get(i).getValue();
                } else if (data.tradeList.get(i).getType() == 3) {
                    coin = data.tradeList.get(i).getValue();
                }
            }
        }
        // Slot 1 pairs trade type 1 with trade option 1; a null option, or one whose isShow is
        // false, hides the slot.
        final AppConfigModel.TradeOption tradeOption = AppConfigModel.getConfig().getTradeOptions(1);
        if (tradeOption != null && tradeOption.isShow()) {
            // Visibility is set in both branches, so the result depends only on the current config
            // and not on what the view showed before.
            view.findViewById(R.id.item_qdoo_base_common_trade_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_qdoo_base_common_trade_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The option is captured as a final local, so the click opens the link read
                    // during this bind.
                    QDoo.openLink(view.getContext(), tradeOption.getLink(), null);
                }
            });
            ((NetImageView) view.findViewById(R.id.item_qdoo_base_common_trade_icon_1))
                    .setImageUrl(tradeOption.getIcon(), R.mipmap.qdoo_base_icon_trade);
            TextView textBtn = view.findViewById(R.id.item_qdoo_base_common_trade_button_1);
            // TextUtils.isEmpty treats null and "" alike, so either one hides the button text.
            if (TextUtils.isEmpty(tradeOption.getButton())) {
                textBtn.setVisibility(View.GONE);
            } else {
                textBtn.setVisibility(View.VISIBLE);
                // 0xFF333333, an opaque dark grey, is passed to parserColor as the default color.
                textBtn.setTextColor(ColorUtil.parserColor(tradeOption.getButtonColor(), 0xFF333333));
                textBtn.setText(tradeOption.getButton());
            }
            TextView textView = view.findViewById(R.id.item_qdoo_base_common_trade_coin_1);
            textView.setTextColor(ColorUtil.parserColor(tradeOption.getColor(), 0xFF333333));
            // Only the -1 sentinel is negative here, so the "--" branch is reached only when the
            // trade list was null.
            if (qdoo >= 0) {
                String unit = tradeOption.getUnit();
                // Null or empty units become "", because concatenating a null String would append
                // the text "null".
                if (TextUtils.isEmpty(unit)) {
                    unit = "";
                }
                textView.setText(NumberUtil.getTenThousandOfANumber(qdoo) + unit);
            } else {
                textView.setText("--");
            }
        } else {
            view.findViewById(R.id.item_qdoo_base_common_trade_1).setVisibility(View.GONE);
        }

        // Slot 2 shows trade type 2 (score) by the same rules as slot 1.
        final AppConfigModel.TradeOption scoreOption = AppConfigModel.getConfig().getTradeOptions(2);
        if (scoreOption != null && scoreOption.isShow()) {
            view.findViewById(R.id.item_qdoo_base_common_trade_2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_qdoo_base_common_trade_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QDoo.openLink(view.getContext(), scoreOption.getLink(), null);
                }
            });
            ((NetImageView) view.findViewById(R.id.item_qdoo_base_common_trade_icon_2))
                    .setImageUrl(scoreOption.getIcon(), R.mipmap.qdoo_base_icon_trade);
            TextView textBtn = view.findViewById(R.id.item_qdoo_base_common_trade_button_2);
            if (TextUtils.isEmpty(scoreOption.getButton())) {
                textBtn.setVisibility(View.GONE);
            } else {
                textBtn.setVisibility(View.VISIBLE);
                textBtn.setTextColor(ColorUtil.parserColor(scoreOption.getButtonColor(), 0xFF333333));
                textBtn.setText(scoreOption.getButton());
            }
            TextView textView = view.findViewById(R.id.item_qdoo_base_common_trade_coin_2);
            textView.setTextColor(ColorUtil.parserColor(scoreOption.getColor(), 0xFF333333));
            if (score >= 0) {
                String unit = scoreOption.getUnit();
                if (TextUtils.isEmpty(unit)) {
                    unit = "";
                }
                textView.setText(NumberUtil.getTenThousandOfANumber(score) + unit);
            } else {
                textView.setText("--");
            }
        } else {
            view.findViewById(R.id.item_qdoo_base_common_trade_2).setVisibility(View.GONE);
        }

        // Slot 3 shows trade type 3 (coin) by the same rules as slot 1.
        final AppConfigModel.TradeOption coinOption = AppConfigModel.getConfig().getTradeOptions(3);
        // Slot 3 looks up the value view before handling the button, unlike slots 1 and 2; the
        // order does not change the result.
        if (coinOption != null && coinOption.isShow()) {
            view.findViewById(R.id.item_qdoo_base_common_trade_3).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_qdoo_base_common_trade_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QDoo.openLink(view.getContext(), coinOption.getLink(), null);
                }
            });
            ((NetImageView) view.findViewById(R.id.item_qdoo_base_common_trade_icon_3))
                    .setImageUrl(coinOption.getIcon(), R.mipmap.qdoo_base_icon_trade);
            TextView textView = view.findViewById(R.id.item_qdoo_base_common_trade_coin_3);
            TextView textBtn = view.findViewById(R.id.item_qdoo_base_common_trade_button_3);
            if (TextUtils.isEmpty(coinOption.getButton())) {
                textBtn.setVisibility(View.GONE);
            } else {
                textBtn.setVisibility(View.VISIBLE);
                textBtn.setTextColor(ColorUtil.parserColor(coinOption.getButtonColor(), 0xFF333333));
                textBtn.setText(coinOption.getButton());
            }
            textView.setTextColor(ColorUtil.parserColor(coinOption.getColor(), 0xFF333333));
            if (coin >= 0) {
                String unit = coinOption.getUnit();
                if (TextUtils.isEmpty(unit)) {
                    unit = "";
                }
                textView.setText(NumberUtil.getTenThousandOfANumber(coin) + unit);
            } else {
                textView.setText("--");
            }
        } else {
            view.findViewById(R.id.item_qdoo_base_common_trade_3).setVisibility(View.GONE);
        }
    }

    /**
     * Full span, so the trade cell sits alone in its row.
     */
    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }
}
