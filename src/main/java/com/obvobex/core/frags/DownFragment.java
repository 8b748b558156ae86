/*
 * Lists every download task from DownloadManager as one cell each, or a single empty cell when
 * there are none. onInitView builds the list and registers the fragment as a task-change listener,
 * and onDestroyView removes that listener. Each change rebuilds the whole list on the UI thread.
 */
package com.obvobex.core.frags;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.frags.items.CommonEmpty;
import com.obvobex.core.frags.items.DownDefault;
import com.obvobex.core.support.download.DownloadManager;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.ui.BaseFragment;
import com.obvobex.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class DownFragment extends BaseFragment implements DownloadManager.OnTaskChangedListener {

    /*
     * 页面加载后显示的页面内容
     * */
    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_fragment_down;
    }

    /*
     * 参数定义
     * */
    private RecyclerViewAdapter mAdapter = null;

    /*
     * 页面创建后界面初始化
     * */
    @Override
    protected void onInitView(View view) {

        /* 设置页面标题 */
        setActivityTitle(getString(R.string.qdoo_base_down_manager));
        /* 初始化适配器 */
        this.mAdapter = new RecyclerViewAdapter(60, DensityUtil.dp2px(8.0F));
        /* 控件初始化 */
        RecyclerView recyclerView = view.findViewById(R.id.qdoo_base_downloader_recycler);
        recyclerView.setLayoutManager(mAdapter.getGridLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        //-------------获取数据----------------
        /* 获取下载列表 */
        this.fetchDownloadData();
        /* 开启APP下载监听 */
        DownloadManager.onChanged(this);
    }

    /*
     * 页面视图销毁
     * */
    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onInitView, so changes stop reaching
        // this fragment once its view is gone.
        super.onDestroyView();

        /* 关闭APP下载监听 */
        DownloadManager.offChanged(this);
    }

    /*
     * 获取下载列表
     * */
    private void fetchDownloadData() {
        List<ItemView> items = new ArrayList<>();
        // The list is read fresh on every call and the adapter contents are replaced, not patched,
        // so the cells always follow the order of DownloadManager.getList().
        List<DownloaderTask> taskList = DownloadManager.getList();
        if (taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                items.add(new DownDefault(taskList.get(i)));
            }
        } else {
            items.add(new CommonEmpty());
        }
        mAdapter.replaceItems(items);
        mAdapter.notifyChanged();
    }

    /*
     * 下载任务变动时触发
     * */
    @Override
    public void onChanged() {
        // The rebuild goes through runOnUiThread, so the adapter is only touched on the UI thread,
        // whatever thread reports the change.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchDownloadData();
            }
        });
    }
}
