/*
 * Registers the screens of the "ui" route group: loadInto fills the caller's atlas, keyed by route
 * path, with one RouteMeta per screen, each pointing at an Activity class. Every entry has type
 * ACTIVITY, group "ui", no parameter-type map, priority -1 and extra Integer.MIN_VALUE, so entries
 * differ only in key, class and stored path. The group name "ui" is mapped to this class by
 * ARouter$$Root$$app, which is how the group is reached from a path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.learntools.ui.LearnMainActivity;
import com.baijiahulian.maodou.learntools.ui.LearningActivity;
import com.baijiahulian.maodou.learntools.ui.LearningResultActivity;
import com.baijiahulian.maodou.learntools.ui.PictureHomeActivity;
import com.baijiahulian.maodou.learntools.ui.PictureReadActivity;
import com.baijiahulian.maodou.learntools.ui.PictureReciteActivity;
import com.baijiahulian.maodou.learntools.ui.PictureReciteResultActivity;
import com.baijiahulian.maodou.learntools.ui.PictureLantelorReadActivity;
import com.baijiahulian.maodou.level.ui.SelectLevelActivity;
import com.baijiahulian.maodou.level.ui.new_register.FillBabyInfoActivity;
import com.baijiahulian.maodou.ui.LandscapeWebViewActivity;
import com.baijiahulian.maodou.ui.LoginAuthorizedActivity;
import com.baijiahulian.maodou.ui.LoginPoemTransferActivity;
import com.baijiahulian.maodou.ui.LoginTransferActivity;
import com.baijiahulian.maodou.ui.PayWebViewActivity;
import com.baijiahulian.maodou.ui.ProfileActivity;
import com.baijiahulian.maodou.ui.RouteActivity;
import com.baijiahulian.maodou.ui.SplashActivity;
import com.baijiahulian.maodou.ui.StartingVideoActivity;
import com.baijiahulian.maodou.ui.StudyReportActivity;
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity;
import com.baijiahulian.maodou.ui.TrainingCampActivity;
import com.baijiahulian.maodou.ui.TransferActivity;
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity;
import com.baijiahulian.maodou.ui.WatchVideoActivity;
import com.baijiahulian.maodou.ui.WebViewActivity;
import com.baijiahulian.maodou.ui.transfer_introduction.InviteActivity;

import java.util.Map;

/**
 * Implements IRouteGroup so the router can take the class stored under "ui" in the root table and
 * call loadInto on it.
 */
public class ARouter$$Group$$ui implements IRouteGroup {
  /**
   * Only adds to atlas and never clears it or checks for existing keys, so Map.put replaces any
   * entry already stored under the same path. Each key below is distinct, so a call on an empty
   * map leaves one entry per line.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the mixed case of the route, while the path stored inside RouteMeta is the
    // same string lowercased; for example "/ui/FillBabyInfoActivity" gives
    // "/ui/fillbabyinfoactivity". The group "ui" is the first path segment.
    atlas.put("/ui/FillBabyInfoActivity", RouteMeta.build(RouteType.ACTIVITY, FillBabyInfoActivity.class, "/ui/fillbabyinfoactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LandscapeWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, LandscapeWebViewActivity.class, "/ui/landscapewebviewactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LearnMainActivity", RouteMeta.build(RouteType.ACTIVITY, LearnMainActivity.class, "/ui/learnmainactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LearningResultActivity", RouteMeta.build(RouteType.ACTIVITY, LearningResultActivity.class, "/ui/learningresultactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LoginAuthorizedActivity", RouteMeta.build(RouteType.ACTIVITY, LoginAuthorizedActivity.class, "/ui/loginauthorizedactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LoginPoemTransferActivity", RouteMeta.build(RouteType.ACTIVITY, LoginPoemTransferActivity.class, "/ui/loginpoemtransferactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/LoginTransferActivity", RouteMeta.build(RouteType.ACTIVITY, LoginTransferActivity.class, "/ui/logintransferactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/PayWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, PayWebViewActivity.class, "/ui/paywebviewactivity", "ui", null, -1, Integer.MIN_VALUE));
    // Key and class name differ here: "/ui/PictureReadingActivity" opens PictureReadActivity, so
    // searching for the class name will not find this route string.
    atlas.put("/ui/PictureReadingActivity", RouteMeta.build(RouteType.ACTIVITY, PictureReadActivity.class, "/ui/picturereadingactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/PictureReciteActivity", RouteMeta.build(RouteType.ACTIVITY, PictureReciteActivity.class, "/ui/picturereciteactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/PictureReciteResultActivity", RouteMeta.build(RouteType.ACTIVITY, PictureReciteResultActivity.class, "/ui/picturereciteresultactivity", "ui", null, -1, Integer.MIN_VALUE));
    // The stored path here is not the lowercased key but a different string, so code that reads
    // the RouteMeta path sees "/ui/picturexiaozaoreadactivity" rather than the key's lowercase
    // form.
    atlas.put("/ui/PictureLantelorReadActivity", RouteMeta.build(RouteType.ACTIVITY, PictureLantelorReadActivity.class, "/ui/picturexiaozaoreadactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/ProfileActivity", RouteMeta.build(RouteType.ACTIVITY, ProfileActivity.class, "/ui/profileactivity", "ui", null, -1, Integer.MIN_VALUE));
    // The "/ui/ReciteActivity" route starts LearningActivity, not a class named after the key.
    atlas.put("/ui/ReciteActivity", RouteMeta.build(RouteType.ACTIVITY, LearningActivity.class, "/ui/reciteactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/RouteActivity", RouteMeta.build(RouteType.ACTIVITY, RouteActivity.class, "/ui/routeactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/SelectLevelActivity", RouteMeta.build(RouteType.ACTIVITY, SelectLevelActivity.class, "/ui/selectlevelactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/SplashActivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/ui/splashactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/StartingVideoActivity", RouteMeta.build(RouteType.ACTIVITY, StartingVideoActivity.class, "/ui/startingvideoactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/StudyReportActivity", RouteMeta.build(RouteType.ACTIVITY, StudyReportActivity.class, "/ui/studyreportactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/StudyReportWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, StudyReportWebViewActivity.class, "/ui/studyreportwebviewactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/TrainingCampActivity", RouteMeta.build(RouteType.ACTIVITY, TrainingCampActivity.class, "/ui/trainingcampactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/TransferActivity", RouteMeta.build(RouteType.ACTIVITY, TransferActivity.class, "/ui/transferactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/WatchVideoActivity", RouteMeta.build(RouteType.ACTIVITY, WatchVideoActivity.class, "/ui/watchvideoactivity", "ui", null, -1, Integer.MIN_VALUE));
    // Keys that are already lowercase, as here and in the last two entries, equal the stored path
    // exactly.
    atlas.put("/ui/picturehome", RouteMeta.build(RouteType.ACTIVITY, PictureHomeActivity.class, "/ui/picturehome", "ui", null, -1, Integer.MIN_VALUE));
    // A route can have more than two segments; only the first, "ui", names the group, and the rest
    // stays in both the key and the lowercased path.
    atlas.put("/ui/transfer_introduction/InviteActivity", RouteMeta.build(RouteType.ACTIVITY, InviteActivity.class, "/ui/transfer_introduction/inviteactivity", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/verticalscreenwebview", RouteMeta.build(RouteType.ACTIVITY, VerticalScreenWebViewActivity.class, "/ui/verticalscreenwebview", "ui", null, -1, Integer.MIN_VALUE));
    atlas.put("/ui/webview", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/ui/webview", "ui", null, -1, Integer.MIN_VALUE));
  }
}
