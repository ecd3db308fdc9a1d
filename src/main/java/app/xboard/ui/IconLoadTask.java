package app.xboard.ui;

import android.widget.ImageView;

import com.xb.xboardnext.ui.SearchFragment;
import com.xb.xboardnext.vo.SearchVo;

// 图标加载任务
public final class IconLoadTask implements Runnable {
    public final ImageView iconView;
    public final WebInfo item;
    public final app.timing.A_2 response;
    public final SearchVo searchItem;
    public final String iconPath;
    public final SearchFragment fragment;

    public IconLoadTask(ImageView iconView, WebInfo item, app.timing.A_2 response, SearchVo searchItem, String iconPath, SearchFragment fragment) {
        this.iconView = iconView;
        this.item = item;
        this.response = response;
        this.searchItem = searchItem;
        this.iconPath = iconPath;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Cleared first so the previous bitmap never stays while the icon loads or the default is
        // shown.
        iconView.setImageBitmap(null);
        // The icon is used only when R5.k_2.v(item.ico) is false and k is below 400. Otherwise
        // value becomes "" and ico "/".
        if (!R5.k_2.v(item.ico) && response.k < 400) {
            searchItem.setValue(item.ico);
            searchItem.setIco(iconPath);
            fragment.loadIcon(searchItem, iconView);
        } else {
            searchItem.setValue("");
            searchItem.setIco("/");
            fragment.showDefaultIcon(searchItem, iconView);
        }
    }
}
