/*
 * Hosts a four-tab storefront. A bottom RadioGroup chooses which of four frame containers is
 * visible, and each tab's content is a fragment that one of the Get* builders creates and commits
 * into that tab's container. Each tab keeps its own timestamp. Both the tab listener and onResume
 * rebuild a tab's fragment when it is missing, when it reports an error, or when
 * DateUtil.GetMinite for its stamp exceeds expireTime. onCreate also does one-time setup and loads
 * the first tab. From the first tab, the back key asks before clearing shared lists and image
 * caches and finishing.
 */
package com.galvefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lorvalia.comp.CFun;
import com.lorvalia.comp.DateUtil;
import com.lorvalia.comp.MainPreferences;
import com.lorvalia.comp.loginHistory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;

public class MainActivity extends FragmentActivity {

    /**
     * Each container holds one tab's fragment. Tab 0 is shown and hidden through fa1Panel rather
     * than through fa1 itself.
     */
    private FrameLayout fa1;
    private FrameLayout fa2;
    private FrameLayout fa3;
    private FrameLayout fa4;
    private RelativeLayout fa1Panel;
    /**
     * These fields hold each tab's current fragment. A null field forces the first build, and each
     * Get* builder overwrites its field with a fresh instance.
     */
    private ProductFragment fragment;
    private ProductFragment dayNewsFragment;
    private BrandFragment brandFragment;
    private SearchFragment searchFragment;
    /**
     * This field is shared by every builder, and each Get* call replaces it with a new transaction
     * before committing.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private PromotionFragment promotionFragment;
    ImageButton btnTop;
    /**
     * Pixel width of the default display, read once in onCreate and passed to every fragment as
     * mwidth.
     */
    private int mobileWidth;
    private Button uBtn;
    private Button sBtn;

    private RadioGroup group;
    private UpdateManager mUpdateManager;
    /**
     * One build stamp per tab. Each starts at construction time and is reset only when that tab is
     * rebuilt, so expiry counts from the last build and not from the last pause.
     */
    private Date preOnPauseDate = new Date();
    private Date preOnPauseDateDayNew = new Date();
    private Date preOnPauseDateBrand = new Date();
    private Date preOnPauseDateDayTen = new Date();
    /**
     * Sampled once in onCreate and not refreshed later. Builds of tab 0 from onCreate and the tab
     * listener pass it as isfirst, 1 when connected and 0 otherwise.
     */
    private boolean haveNetWord = true;
    private int expireTime = 60;//超过该分钟数后重新加载页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers the WeChat API with the app id on every creation of this activity.
        IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, null);
        api.registerApp(MApplication.WX_APP_ID);
        MApplication.isCollect = true;

        MainPreferences mPreferences = new MainPreferences();
        mPreferences.initPrefences(MainActivity.this);
        mUpdateManager = new UpdateManager(MainActivity.this);
        mUpdateManager.CheckVesion(false);

        loginHistory loginH = new loginHistory(MainActivity.this);
        loginH.UpdateStatus();

        fragmentManager = getSupportFragmentManager();
        fa1Panel = (RelativeLayout) findViewById(R.id.fragment_container1Panel);
        fa1 = (FrameLayout) findViewById(R.id.fragment_container1);
        fa2 = (FrameLayout) findViewById(R.id.fragment_container2);
        fa3 = (FrameLayout) findViewById(R.id.fragment_container3);
        fa4 = (FrameLayout) findViewById(R.id.fragment_container4);

        WindowManager wm = (WindowManager) getBaseContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Default display width in pixels, captured before any fragment is built so every builder
        // can pass it.
        mobileWidth = wm.getDefaultDisplay().getWidth();

        uBtn = (Button) findViewById(R.id.userBtn);
        uBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        sBtn = (Button) findViewById(R.id.searchBtn);
        sBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        haveNetWord = CFun.isNetworkConnected(this);

        group = (RadioGroup) findViewById(R.id.bottomGroup);
        // Every tab container is hidden first, so only the chosen one is visible after the switch.
        // The chosen tab is rebuilt only if its fragment is null, isError() is true, or GetMinite
        // exceeds expireTime. With expireTime 60, a value of 61 triggers a rebuild, while 60 keeps
        // the old fragment.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // 隐藏所有fragment
                fa2.setVisibility(View.GONE);
                fa3.setVisibility(View.GONE);
                fa4.setVisibility(View.GONE);
                fa1Panel.setVisibility(View.GONE);
                switch (checkId) {
                    case R.id.radio_nav0:
                        // Tab 0 empties fa1 before replacing its fragment. Unlike the tab 0
                        // rebuild in onResume, it passes the network flag as isfirst.
                        if (fragment == null || fragment.isError() || (preOnPauseDate != null && DateUtil.GetMinite(new Date(), preOnPauseDate) > expireTime)) {
                            preOnPauseDate = new Date();//重设新日期
                            fa1.removeAllViews();
                            GetFragment(0, 0, haveNetWord ? 1 : 0);
                        }
                        fa1Panel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_nav1:
                        if (dayNewsFragment == null || dayNewsFragment.isError() || (preOnPauseDateDayNew != null && DateUtil.GetMinite(new Date(), preOnPauseDateDayNew) > expireTime)) {
                            preOnPauseDateDayNew = new Date();//重设新日期
                            GetDayNews();
                        }
                        fa2.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_nav2:
                        if (brandFragment == null || brandFragment.isError() || (preOnPauseDateBrand != null && DateUtil.GetMinite(new Date(), preOnPauseDateBrand) > expireTime)) {
                            preOnPauseDateBrand = new Date();//重设新日期
                            GetBrand();
                        }
                        fa3.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_nav3:
                        if (promotionFragment == null || promotionFragment.isError() || (preOnPauseDateDayTen != null && DateUtil.GetMinite(new Date(), preOnPauseDateDayTen) > expireTime)) {
                            preOnPauseDateDayTen = new Date();//重设新日期
                            GetDayTen();
                        }
                        fa4.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Builds only tab 0 at startup. The other tabs are built lazily when first selected, or
        // when onResume finds them checked.
        GetFragment(0, 0, haveNetWord ? 1 : 0);

        //小米Push声明
        MiPushClient.registerPush(this, APP_ID, APP_KEY);
    }

    /**
     * 初始化每日上新页面
     */
    private void GetDayNews() {
        // Configures a ProductFragment with daynews set to 1 and every filter zeroed or empty,
        // then commits it into container 2. commitAllowingStateLoss lets the commit go ahead after
        // the state is saved, but the change can be lost on restore. Any exception is swallowed,
        // and dayNewsFragment already points to the new instance by then.
        try {
            dayNewsFragment = new ProductFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("channel", 0);
            bundle.putInt("bigclass", 0);
            bundle.putInt("smlclass", 0);
            bundle.putString("ckey", "");
            bundle.putString("sec", "0");
            bundle.putString("sorts", "");
            bundle.putInt("lprice", 0);
            bundle.putInt("hprice", 0);
            bundle.putInt("tbclass", 0);
            bundle.putInt("daynews", 1);
            bundle.putInt("mwidth", mobileWidth);
            bundle.putInt("sex", 0);
            dayNewsFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_container2,
                    dayNewsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the brand tab into container 3, with bclass fixed at 0 and the screen width.
     */
    private void GetBrand() {
        int bClass = 0;
        try {
            brandFragment = new BrandFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("mwidth", mobileWidth);
            bundle.putInt("bclass", bClass);
            brandFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_container3,
                    brandFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the promotion tab into container 4, with actid 10, an empty curl and the screen
     * width.
     */
    private void GetDayTen() {
        try {
            promotionFragment = new PromotionFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("actid", 10);
            bundle.putString("curl", "");
            bundle.putInt("mwidth", mobileWidth);
            promotionFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_container4,
                    promotionFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {}
    }
    /**
     * Puts a SearchFragment with empty arguments into container 3, the same container the brand
     * tab uses. It leaves brandFragment and its stamp as they were.
     */
    public void GetSearchFragment() {
        try {
            searchFragment = new SearchFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            searchFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_container3,
                    searchFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }
    /**
     * 初始化fragment
     */
    public void GetFragment(int id, int hid, int isFirst) {
        // Rebuilds tab 0. The id becomes channel and hid becomes catid, index is fixed at 1, and
        // isFirst passes through. For example, GetFragment(0, 0, 1) requests channel 0 and catid 0
        // with isfirst 1.
        try {
            fragment = new ProductFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("channel", id);
            bundle.putInt("catid", hid);
            bundle.putInt("index", 1);
            bundle.putInt("isfirst", isFirst);
            bundle.putInt("mwidth", mobileWidth);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_container1, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the activity is finishing, no key is handled and the method returns false.
        if (!isFinishing()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // On any other tab, back checks radio_nav0, which fires the tab listener and may
                // rebuild tab 0. On tab 0, back opens the exit dialog. Both paths fall through to
                // return false.
                if (group.getCheckedRadioButtonId() != R.id.radio_nav0) {
                    group.check(R.id.radio_nav0);
                } else {

                    //创建退出对话框
                    final AlertDialog isExit = new AlertDialog.Builder(this)
                            .create();
                    // The dialog is shown before its window content is set, so the exit_dialog
                    // layout replaces the content that AlertDialog installs when shown.
                    isExit.show();

                    Window window = isExit.getWindow();
                    window.setContentView(R.layout.exit_dialog);

                    Button ok = (Button) window
                            .findViewById(R.id.btn_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Confirming empties the three shared product lists and the image
                            // loader's memory and disk caches, then dismisses the dialog and
                            // finishes.
                            MApplication.productClassFirstList.clear();
                            MApplication.productBrandList.clear();
                            MApplication.productListZDG.clear();

                            //清除ImageLoader缓存
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiscCache();

                            isExit.cancel();
                            finish();
                        }
                    });
                    Button cancel = (Button) window
                            .findViewById(R.id.btn_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            isExit.cancel();
                        }
                    });
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The menu key returns true, which marks the event as handled so it goes no
                // further.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Repeats the tab listener's expiry check for whichever tab is checked, so returning after
        // more than expireTime rebuilds only the visible tab. Tab 0 also clears
        // productClassFirstList and always passes isfirst 0 here.
        if (group.getCheckedRadioButtonId() == R.id.radio_nav0) {
            if (fragment == null || fragment.isError() || (preOnPauseDate != null && DateUtil.GetMinite(new Date(), preOnPauseDate) > expireTime)) {
                preOnPauseDate = new Date();//重设新日期
                MApplication.productClassFirstList.clear();
                FrameLayout fc1 = (FrameLayout) findViewById(R.id.fragment_container1);
                fc1.removeAllViews();
                GetFragment(0, 0, 0);
            }
        } else if (group.getCheckedRadioButtonId() == R.id.radio_nav1) {
            if (dayNewsFragment == null || dayNewsFragment.isError() || (preOnPauseDateDayNew != null && DateUtil.GetMinite(new Date(), preOnPauseDateDayNew) > expireTime)) {
                preOnPauseDateDayNew = new Date();//重设新日期
                GetDayNews();
            }
        } else if (group.getCheckedRadioButtonId() == R.id.radio_nav2) {
            if (brandFragment == null || brandFragment.isError() || (preOnPauseDateBrand != null && DateUtil.GetMinite(new Date(), preOnPauseDateBrand) > expireTime)) {
                preOnPauseDateBrand = new Date();//重设新日期
                GetBrand();
            }
        } else {
            if (promotionFragment == null || promotionFragment.isError() || (preOnPauseDateDayTen != null && DateUtil.GetMinite(new Date(), preOnPauseDateDayTen) > expireTime)) {
                preOnPauseDateDayTen = new Date();//重设新日期
                GetDayTen();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume, so the analytics session for this activity opens and
        // closes in step.
        MobclickAgent.onPause(this);
    }

    /**
     * Xiaomi push credentials, passed to registerPush at the end of onCreate.
     */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";

    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    public static final String TAG = "lzhe";
}
