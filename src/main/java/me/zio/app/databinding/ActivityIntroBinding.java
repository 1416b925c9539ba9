package me.zio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.zio.app.R;

/**
 * Typed handles to the views of the activity_intro layout. Every field is non-null once bind
 * returns, and bind throws rather than return a partial binding.
 */
public final class ActivityIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnAppAutoupdate;

  @NonNull
  public final AppCompatButton btnAppGpUpdate;

  @NonNull
  public final AppCompatButton btnIgnoreUpdate;

  @NonNull
  public final View centerGuide;

  @NonNull
  public final ImageView imvLogo;

  @NonNull
  public final LinearLayout llUpdateAvailable;

  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final ProgressBar pbDownload;

  @NonNull
  public final TextView tvDownloadProgress;

  @NonNull
  public final TextView tvDummyDownloadProgress;

  @NonNull
  public final TextView tvIntroMotto;

  @NonNull
  public final TextView tvStatus;

  private ActivityIntroBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAppAutoupdate, @NonNull AppCompatButton btnAppGpUpdate,
      @NonNull AppCompatButton btnIgnoreUpdate, @NonNull View centerGuide,
      @NonNull ImageView imvLogo, @NonNull LinearLayout llUpdateAvailable,
      @NonNull ConstraintLayout mainView, @NonNull ProgressBar pbDownload,
      @NonNull TextView tvDownloadProgress, @NonNull TextView tvDummyDownloadProgress,
      @NonNull TextView tvIntroMotto, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnAppAutoupdate = btnAppAutoupdate;
    this.btnAppGpUpdate = btnAppGpUpdate;
    this.btnIgnoreUpdate = btnIgnoreUpdate;
    this.centerGuide = centerGuide;
    this.imvLogo = imvLogo;
    this.llUpdateAvailable = llUpdateAvailable;
    this.mainView = mainView;
    this.pbDownload = pbDownload;
    this.tvDownloadProgress = tvDownloadProgress;
    this.tvDummyDownloadProgress = tvDummyDownloadProgress;
    this.tvIntroMotto = tvIntroMotto;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and the view is not attached, so the attach
    // below happens at most once.
    View root = inflater.inflate(R.layout.activity_intro, parent, false);
    // Passing true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntroBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can name the missing view.
    int id;
    // A break leaves this block with id holding the first lookup that failed. Views after it are
    // not checked, so only one missing view is reported per call.
    missingId: {
      id = R.id.btn_app_autoupdate;
      AppCompatButton btnAppAutoupdate = ViewBindings.findChildViewById(rootView, id);
      if (btnAppAutoupdate == null) {
        break missingId;
      }

      id = R.id.btn_app_gp_update;
      AppCompatButton btnAppGpUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnAppGpUpdate == null) {
        break missingId;
      }

      id = R.id.btn_ignore_update;
      AppCompatButton btnIgnoreUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnIgnoreUpdate == null) {
        break missingId;
      }

      id = R.id.center_guide;
      View centerGuide = ViewBindings.findChildViewById(rootView, id);
      if (centerGuide == null) {
        break missingId;
      }

      id = R.id.imv_logo;
      ImageView imvLogo = ViewBindings.findChildViewById(rootView, id);
      if (imvLogo == null) {
        break missingId;
      }

      id = R.id.ll_update_available;
      LinearLayout llUpdateAvailable = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateAvailable == null) {
        break missingId;
      }

      // The root itself becomes mainView without a child lookup, so id is not updated here. A root
      // that is not a ConstraintLayout fails with ClassCastException, not the missing-view error.
      ConstraintLayout mainView = (ConstraintLayout) rootView;

      id = R.id.pb_download;
      ProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.tv_download_progress;
      TextView tvDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadProgress == null) {
        break missingId;
      }

      id = R.id.tv_dummy_download_progress;
      TextView tvDummyDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvDummyDownloadProgress == null) {
        break missingId;
      }

      id = R.id.tv_intro_motto;
      TextView tvIntroMotto = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroMotto == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // rootView and mainView are the same object.
      return new ActivityIntroBinding((ConstraintLayout) rootView, btnAppAutoupdate,
          btnAppGpUpdate, btnIgnoreUpdate, centerGuide, imvLogo, llUpdateAvailable, mainView,
          pbDownload, tvDownloadProgress, tvDummyDownloadProgress, tvIntroMotto, tvStatus);
    }
    // Reached only through a break, so id is the view that was absent and getResourceName turns it
    // into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
