/*
 * Gathers the Home tab's views into one object, so callers read them as typed fields instead of
 * looking each up by id. The only code is the constructor and getRoot. The constructor stores its
 * thirty-nine arguments in the fields of the same names, one to one, and getRoot hands back root
 * for ViewBinding. Several fields form groups by prefix: first, second and third tab each have an
 * icon, a layout and a text, and left and right tabs each have a layout and a text.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Views of the Home tab (activity_home2), one final field per view, each set once by the
 * constructor. Fields keep their concrete widget types, so callers use them without casts. Two
 * fields, root and homeLayout, are both CoordinatorLayouts; HomeFragment passes its root view for
 * both.
 */
public final class HomeBinding implements ViewBinding {
  public final CoordinatorLayout root;
  public final TextView uplinkText;
  public final TextView subtitleView;
  public final TextView downlinkText;
  public final LinearLayout nodePanel;
  public final MaterialCardView card;
  public final RecyclerView recyclerView;
  public final ImageView profilePanel;
  public final TextView infoText;
  public final TextView nameText;
  public final LinearLayout closeButton;
  public final TextView latencyText;
  public final CoordinatorLayout homeLayout;
  public final ImageView flagIcon;
  public final LinearLayout headerPanel;
  public final ImageView latencyIcon;
  public final ImageView menuIcon;
  public final Spinner spinnerMode;
  /**
   * The three numbered tabs are declared in the order second, third, first for icons, layouts and
   * texts alike. The constructor parameters keep that same order, so arguments must follow it
   * rather than counting up from first.
   */
  public final ImageView secondTabIcon;
  public final ImageView thirdTabIcon;
  public final ImageView firstTabIcon;
  public final LinearLayout secondTabLayout;
  public final LinearLayout thirdTabLayout;
  public final LinearLayout firstTabLayout;
  public final TextView secondTabText;
  public final TextView thirdTabText;
  public final TextView firstTabText;
  public final ImageView vpnIcon;
  public final ImageView vpnKey;
  public final LinearLayout keyLabel;
  public final ListView optionsListView;
  public final LinearLayout optionsPanel;
  public final ImageView emptyIcon;
  public final ProgressBar progress;
  /**
   * The left and right tabs have a layout and a text but no icon. Their fields come after the
   * numbered tabs and before tabSwitchLayout, the last parameter.
   */
  public final LinearLayout leftTabLayout;
  public final TextView leftTabText;
  public final LinearLayout rightTabLayout;
  public final TextView rightTabText;
  public final LinearLayout tabSwitchLayout;

  /**
   * Many arguments share a type, so a swapped pair still compiles and silently binds the wrong
   * view; callers must pass views in exactly this order.
   */
  public HomeBinding(
      CoordinatorLayout root,
      TextView uplinkText,
      TextView subtitleView,
      TextView downlinkText,
      LinearLayout nodePanel,
      MaterialCardView card,
      RecyclerView recyclerView,
      ImageView profilePanel,
      TextView infoText,
      TextView nameText,
      LinearLayout closeButton,
      TextView latencyText,
      CoordinatorLayout homeLayout,
      ImageView flagIcon,
      LinearLayout headerPanel,
      ImageView latencyIcon,
      ImageView menuIcon,
      Spinner spinnerMode,
      ImageView secondTabIcon,
      ImageView thirdTabIcon,
      ImageView firstTabIcon,
      LinearLayout secondTabLayout,
      LinearLayout thirdTabLayout,
      LinearLayout firstTabLayout,
      TextView secondTabText,
      TextView thirdTabText,
      TextView firstTabText,
      ImageView vpnIcon,
      ImageView vpnKey,
      LinearLayout keyLabel,
      ListView optionsListView,
      LinearLayout optionsPanel,
      ImageView emptyIcon,
      ProgressBar progress,
      LinearLayout leftTabLayout,
      TextView leftTabText,
      LinearLayout rightTabLayout,
      TextView rightTabText,
      LinearLayout tabSwitchLayout) {
    // Each argument is stored as given, with no null or type checks, so a null view passed in
    // stays null in its field.
    this.root = root;
    this.uplinkText = uplinkText;
    this.subtitleView = subtitleView;
    this.downlinkText = downlinkText;
    this.nodePanel = nodePanel;
    this.card = card;
    this.recyclerView = recyclerView;
    this.profilePanel = profilePanel;
    this.infoText = infoText;
    this.nameText = nameText;
    this.closeButton = closeButton;
    this.latencyText = latencyText;
    // The same root view again, read by HomeFragment under this name.
    this.homeLayout = homeLayout;
    this.flagIcon = flagIcon;
    this.headerPanel = headerPanel;
    this.latencyIcon = latencyIcon;
    this.menuIcon = menuIcon;
    this.spinnerMode = spinnerMode;
    this.secondTabIcon = secondTabIcon;
    this.thirdTabIcon = thirdTabIcon;
    this.firstTabIcon = firstTabIcon;
    this.secondTabLayout = secondTabLayout;
    this.thirdTabLayout = thirdTabLayout;
    this.firstTabLayout = firstTabLayout;
    // The three mode tab texts, matching the tab layout order above.
    this.secondTabText = secondTabText;
    this.thirdTabText = thirdTabText;
    this.firstTabText = firstTabText;
    this.vpnIcon = vpnIcon;
    this.vpnKey = vpnKey;
    this.keyLabel = keyLabel;
    this.optionsListView = optionsListView;
    this.optionsPanel = optionsPanel;
    this.emptyIcon = emptyIcon;
    this.progress = progress;
    this.leftTabLayout = leftTabLayout;
    this.leftTabText = leftTabText;
    this.rightTabLayout = rightTabLayout;
    this.rightTabText = rightTabText;
    this.tabSwitchLayout = tabSwitchLayout;
  }

  /**
   * The return type narrows ViewBinding's View to CoordinatorLayout, so callers get the root
   * without a cast. It returns root, the first constructor argument.
   */
  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
