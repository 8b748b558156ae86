package com.obvobex.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obvobex.core.manager.ImageManager;

@SuppressWarnings("unused")
public class NetImageView extends RoundImageView {

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, 0);
    }

    /**
     * An empty url shows the placeholder directly and forgets the url. The url is kept as the view
     * tag, so setting the same url again skips the reload.
     */
    public void setImageUrl(String url, int placeholderId) {

        if (TextUtils.isEmpty(url)) {
            setTag(null);
            setImageRes(placeholderId);
            return;
        }

        Object tag = getTag();
        if (tag != null && tag.equals(url)) {
            return;
        }

        setPlaceholderRes(placeholderId);
        setTag(url);
        ImageManager.load(url, this);
    }

    public void setImageRes(int idRes) {
        ImageManager.load(idRes, this);
    }
}
