/*
 * Runnable that fills one icon view for a search item from a finished HTTP response. It first
 * clears the view, then picks either the site icon path or a fallback and hands the item to one of
 * the fragment's two loaders.
 */
package app.xboard.ui;

import android.widget.ImageView;

import com.xb.xboardnext.ui.SearchFragment;
import com.xb.xboardnext.vo.SearchVo;

import kotlin.text.StringsKt;

import okhttp3.Response;

// 图标加载任务
public final class IconLoadTask implements Runnable {
    public final ImageView iconView;
    public final WebInfo item;
    public final Response response;
    public final SearchVo searchItem;
    public final String iconPath;
    public final SearchFragment fragment;

    public IconLoadTask(ImageView iconView, WebInfo item, Response response, SearchVo searchItem, String iconPath, SearchFragment fragment) {
        this.iconView = iconView;
        this.item = item;
        this.response = response;
        this.searchItem = searchItem;
        this.iconPath = iconPath;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Clearing the view first keeps a recycled view from showing an old bitmap while the new
        // one loads.
        iconView.setImageBitmap(null);
        // The icon is used only when item.ico is not blank and the response code is below 400.
        // Otherwise value becomes "" and ico "/".
        if (!StringsKt.isBlank(item.ico) && response.code() < 400) {
            // For example, a code of 404 takes the fallback branch, while a code of 200 with a
            // non-blank ico takes this branch.
            searchItem.setValue(item.ico);
            searchItem.setIco(iconPath);
            fragment.loadIcon(searchItem, iconView);
        } else {
            searchItem.setValue("");
            searchItem.setIco("/");
            fragment.loadImgSrc(searchItem, iconView);
        }
    }
}
