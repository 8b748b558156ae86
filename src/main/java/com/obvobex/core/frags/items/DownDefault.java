/*
 * A full-width cell for one download task: it inflates its layout, and bindView only passes the
 * task to the DownloaderStateView in that layout.
 */
package com.obvobex.core.frags.items;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.R;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.support.download.view.DownloaderStateView;

public class DownDefault extends ItemView<DownloaderTask> {

    public DownDefault(DownloaderTask downloaderTask) {
        super(downloaderTask);
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_qdoo_base_down_default, parent, false);
    }

    @Override
    public void bindView(View view, DownloaderTask downloaderTask) {
        // The cell keeps no download state of its own; whatever the state view shows comes from
        // the task set here on each bind.
        DownloaderStateView downloaderStateView = view.findViewById(R.id.item_qdoo_base_downloader_state_view);
        downloaderStateView.setDownloadTask(downloaderTask);
    }

    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }
}
