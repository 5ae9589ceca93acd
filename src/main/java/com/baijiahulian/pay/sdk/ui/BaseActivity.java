/*
 * Base screen for the SDK: each subclass supplies a layout id, and onCreate inflates it, installs
 * the toolbar found in it as the action bar and looks up a custom title TextView. The lifecycle
 * methods report to the page statistics SDK using getPageName and shouldTrackPage, which
 * subclasses can override. onDestroy cancels the HTTP calls this activity started through
 * HttpClient. The options menu is built from menuItems, and clicks are forwarded to menuListener
 * with the entry's id and tag.
 */
package com.baijiahulian.pay.sdk.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.baijiahulian.pay.sdk.AppResources;
import com.baijiahulian.pay.sdk.api.http.HttpClient;
import com.baijiahulian.pay.sdk.util.InputMethodUtil;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    protected ActionBar actionBar;

    private TextView titleText;
    private int menuState = -1;
    private MenuEntry[] menuItems = null;
    private BaseActivity.OptionsMenuListener menuListener;
    protected View titleLayout;
    protected Toolbar toolbar;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutId();
        // A layout id of 0 or less skips setContentView; the findViewById lookups below then
        // return null, and the toolbar, action bar and title code each check for that.
        if (layoutResId > 0) {
            setContentView(layoutResId);
        }
        this.titleLayout = this.findViewById(AppResources.id.layout_pay_sdk_title);

        this.toolbar = (Toolbar) this.findViewById(AppResources.id.layout_pay_sdk_title_tb);
        if (this.toolbar != null) {
            this.setSupportActionBar((Toolbar) this.toolbar);
        }
        this.actionBar = this.getSupportActionBar();
        if (this.actionBar != null) {
            // The default title is hidden because titles are shown in the custom TextView through
            // setTitleText.
            this.actionBar.setDisplayShowTitleEnabled(false);
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setTitle("");
            this.actionBar.setHomeAsUpIndicator(AppResources.drawable.ic_return);
        }

        this.titleText = (TextView) this.findViewById(AppResources.id.layout_pay_sdk_title_tv_title);
        //add track
        HubbleStatisticsSDK.onCreate(this, getPageName(), shouldTrackPage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        HubbleStatisticsSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HubbleStatisticsSDK.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        HubbleStatisticsSDK.onNewIntent(this, getPageName(), shouldTrackPage());
    }

    @Override
    protected void onDestroy() {
        // Cancels the calls recorded under this activity and removes its entry from HttpClient's
        // map.
        HttpClient.cancelRequests(this);
        super.onDestroy();
        HubbleStatisticsSDK.onDestroy(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared so that each build of the menu starts from menuItems alone.
        menu.clear();
        if (menuItems != null && menuItems.length > 0) {
            for (final MenuEntry entry : menuItems) {
                MenuItem item = menu.add(entry.title);
                if (entry.iconRes > 0) {
                    item.setIcon(entry.iconRes);
                }
                // setShowAsAction needs API 11; a showAsAction of -1 keeps the platform default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (entry.showAsAction != -1) {
                        item.setShowAsAction(entry.showAsAction);
                    }
                }
                // A menuState of -1 leaves the items as they are, 0 enables every item and any
                // other value disables them.
                if (menuState != -1) {
                    item.setEnabled(menuState == 0);
                }

                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Tracking hooks wrap the click; the listener gets the entry's id and tag,
                        // and the click is always reported as handled.
                        VdsAgent.onMenuItemClick(this, item);
                        if (menuListener != null) {
                            menuListener.onMenuSelected(entry.id, entry.tag);
                        }
                        VdsAgent.handleClickResult(new Boolean(true));
                        return true;
                    }
                });
            }
        }
        return true;
    }

    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setTitle(int res) {
        this.setTitleText(this.getString(res));
    }


    public static void showInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodUtil.showInputMethod(view);
    }

    /**
     * Returns null by default; subclasses override it to name the page for tracking.
     */
    protected String getPageName() {
        return null;
    }

    protected boolean shouldTrackPage() {
        return true;
    }

    public interface OptionsMenuListener {
        public void onMenuSelected(int id, Object tag);
    }

    /**
     * Describes one options-menu item; an iconRes of 0 or less means no icon is set.
     */
    public class MenuEntry {
        public String title;
        public int iconRes;
        public int id;
        public Object tag;

        public int showAsAction;
    }
}
