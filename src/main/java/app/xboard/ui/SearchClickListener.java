/*
 * Click listener for the search screen. Action 0 submits the search, action 1 runs deleteSearch
 * for the his list, and any other value runs it for the fav list.
 */
package app.xboard.ui;

import android.view.View;

import com.xb.xboardnext.ui.SearchFragment;

/**
 * 搜索和标签页点击监听器
 * 支持搜索提交、查看历史记录、查看收藏
 */
public final class SearchClickListener implements View.OnClickListener {
    public final int action;
    public final SearchFragment fragment;

    public SearchClickListener(SearchFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                fragment.searchAction();
                return;
            case 1:
                // The empty first argument is passed the same way for both lists; only the second
                // argument tells them apart.
                fragment.deleteSearch("", "his");
                return;
            default:
                fragment.deleteSearch("", "fav");
        }

    }
}
