/*
 * Holds the views of one search form in public final fields that the constructor fills once. The
 * views form three parallel groups, def, fav and his, each with an edit TextView, a FlexboxLayout
 * and an ImageView; fav and his also carry a delete-all TextView. A search field, a search button,
 * a search bar, a clear icon and a SwipeRefreshLayout complete the set.
 */
package app.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;

public final class FormBinding implements ViewBinding {
  public final ImageView clearImg;
  public final TextView defEdit;
  public final FlexboxLayout defFav;
  public final ImageView defImg;
  public final TextView favDelAll;
  public final TextView favEdit;
  public final FlexboxLayout favFav;
  public final ImageView favImg;
  public final TextView hisDelAll;
  public final TextView hisEdit;
  public final FlexboxLayout hisFav;
  public final ImageView hisImg;
  public final ImageView searchButton;
  public final EditText searchText;
  public final LinearLayout searchBar;
  public final SwipeRefreshLayout swipeRefresh;
  private final LinearLayout rootView;

  /**
   * Arguments map by name onto the same-named fields, so swapping two arguments of the same type,
   * such as defEdit and favEdit, still compiles but binds the wrong view.
   */
  public FormBinding(LinearLayout rootView, ImageView clearImg, TextView defEdit,
      FlexboxLayout defFav, ImageView defImg, TextView favDelAll,
      TextView favEdit, FlexboxLayout favFav, ImageView favImg,
      TextView hisDelAll, TextView hisEdit, FlexboxLayout hisFav,
      ImageView hisImg, ProgressBar progressBar, ImageView searchButton,
      EditText searchText, LinearLayout searchBar, SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.clearImg = clearImg;
    this.defEdit = defEdit;
    this.defFav = defFav;
    this.defImg = defImg;
    this.favDelAll = favDelAll;
    this.favEdit = favEdit;
    this.favFav = favFav;
    this.favImg = favImg;
    this.hisDelAll = hisDelAll;
    this.hisEdit = hisEdit;
    this.hisFav = hisFav;
    this.hisImg = hisImg;
    this.searchButton = searchButton;
    this.searchText = searchText;
    this.searchBar = searchBar;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * This override narrows the return type to LinearLayout, which Java allows, so callers get the
   * root without a cast.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
