package app.binding;

import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the settings page; each field is set once by the constructor. homeButton is the back
 * image, which the logout click presses to leave the page.
 */
public final class HomeSettingsBinding implements ViewBinding {
  public final CoordinatorLayout root;
  public final ImageView image;
  public final ImageView homeButton;
  public final TextView loginText;
  public final ImageView profileImage;
  public final Switch settingMsg;
  public final Switch settingSys;

  public HomeSettingsBinding(CoordinatorLayout root, ImageView image, TextView loginText,
      ImageView profileImage, Switch settingMsg, Switch settingSys) {
    this.root = root;
    this.image = image;
    this.homeButton = image;
    this.loginText = loginText;
    this.profileImage = profileImage;
    this.settingMsg = settingMsg;
    this.settingSys = settingSys;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }
}
