/*
 * Registers the dialog group with ARouter: loadInto adds 21 entries, all of type FRAGMENT, each
 * keyed by a "/dialog/" path and stored with that path lower-cased, the group "dialog", no
 * parameter map, priority -1 and extra Integer.MIN_VALUE. Because they are fragment routes,
 * navigating to one yields a fragment instance for the caller to show rather than starting an
 * activity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "dialog", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$dialog implements IRouteGroup {
  /**
   * Entries are put one by one into the caller's map. A second put under an existing key would
   * replace the first, so every key here is written once.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key is "/dialog/routeDialog", not the class name RouteDialogFragment, so a caller must
    // build exactly this string; the stored path is "/dialog/routedialog".
    atlas.put("/dialog/routeDialog", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.RouteDialogFragment.class, "/dialog/routedialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/AppUpgradeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.AppUpgradeDialogFragment.class, "/dialog/appupgradedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/BadgeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.BadgeDialogFragment.class, "/dialog/badgedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/CheckPushDialog", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.CheckPushDialog.class, "/dialog/checkpushdialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/CouponDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.CouponDialogFragment.class, "/dialog/coupondialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/CustomerServiceDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.CustomerServiceDialogFragment.class, "/dialog/customerservicedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/HelpDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.HelpDialogFragment.class, "/dialog/helpdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/LevelChangeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.LevelChangeDialogFragment.class, "/dialog/levelchangedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PayCancelDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.PayCancelDialogFragment.class, "/dialog/paycanceldialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // Example of the pattern every line follows: key "/dialog/PayDialogFragment" gives path
    // "/dialog/paydialogfragment" and group "dialog", the first segment of the key.
    atlas.put("/dialog/PayDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.PayDialogFragment.class, "/dialog/paydialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PayStayDetailDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment.class, "/dialog/paystaydetaildialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PermissionDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.PermissionDialogFragment.class, "/dialog/permissiondialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PhoneNumberDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.PhoneNumberDialogFragment.class, "/dialog/phonenumberdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PictureClickPromptFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.PictureClickPromptFragment.class, "/dialog/pictureclickpromptfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/PrivateProtocolDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment.class, "/dialog/privateprotocoldialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/SetRecordTimeDialog", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.SetRecordTimeDialog.class, "/dialog/setrecordtimedialog", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/UnlockCourseDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.UnlockCourseDialogFragment.class, "/dialog/unlockcoursedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // This entry and the poem variant on the next line have different keys and different classes;
    // one does not stand in for the other.
    atlas.put("/dialog/VerificationDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.VerificationDialogFragment.class, "/dialog/verificationdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/VerificationPoemDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.VerificationPoemDialogFragment.class, "/dialog/verificationpoemdialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    atlas.put("/dialog/WeChatNoticeDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.WeChatNoticeDialogFragment.class, "/dialog/wechatnoticedialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
    // The last entry; the map ends up with one entry per key above and no other change.
    atlas.put("/dialog/WeiXinScanDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.dialog.WeiXinScanDialogFragment.class, "/dialog/weixinscandialogfragment", "dialog", null, -1, Integer.MIN_VALUE));
  }
}
