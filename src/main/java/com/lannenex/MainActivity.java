/*
 * Builds seven tabs in a ViewPager, one PlaceholderFragment per tab. User input becomes TabEvents
 * on the default EventBus, each tagged with a tab position, and the fragments act on them. The
 * input is tab selection, reselection, search, chat logout, drawer rows and new intents. Login
 * state lives in static fields shared with LannenexWebViewClient, the splash and the tests.
 * loadMenu fetches the drawer through SplashActivity.MenuDataTask and can sign a user in from it.
 * A launch's urlToOpen is readable through getUrlToOpen only until the pager's first update
 * finishes.
 */
package com.lannenex;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the site in one WebView a tab (PlaceholderFragment), with a menu drawer, a search button
 * and the chat's logout button.
 * @see PlaceholderFragment
 * @see LannenexWebViewClient
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The site; it ends with "/". By default the site stand-in on this machine.
     */
    public static String baseUrl = "http://localhost:8080/";

    /**
     * Null or empty for a guest; hasUserName treats both the same. loadMenu sets it from the
     * profile url, and a sign-out page clears it.
     */
    public static String userName = null;

    public static boolean isLoggedIn = false;

    /**
     * True between onResume and onPause; LannenexGCMListenerService notifies only while it is false.
     */
    public static boolean isInForeground = false;

    /**
     * The index of a title is the tab position carried by TabEvents and passed to
     * PlaceholderFragment.newInstance. The length sets the page count and the offscreen limit (7
     * titles, limit 6).
     */
    public String[] titles = {"HOME", "FEED", "CHAT", "EXPLORE", "FORUMS", "VIDEOS", "GAMES"};

    public TabLayout tabLayout;

    public Button searchButton;

    public Button chatLogoutButton;

    public TextView notificationCount;

    /**
     * The FEED tab's page, computed only here in onCreate. A later sign-in reaches that tab
     * through the REFRESH_FEED event instead.
     */
    public String newsPath;

    /**
     * Non-null only from onCreate until the pager's first finishUpdate, and in onNewIntent for the
     * length of one post.
     */
    private String urlToOpen;

    private LannenexWebViewClient webViewClient;

    private WebChromeClient webChromeClient = new WebChromeClient();

    /**
     * Rows are JSONObjects carrying a url; the list is empty until loadMenu succeeds.
     */
    private NavigationListAdapter navigationListAdapter = new NavigationListAdapter();

    private DrawerLayout drawerLayout;

    private ListView navigationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        urlToOpen = getIntent().getStringExtra("urlToOpen");
        newsPath = hasUserName() ? baseUrl + "users/" + userName + "/news" : baseUrl + "login";

        tabLayout = findViewById(R.id.tabLayout);
        searchButton = findViewById(R.id.searchButton);
        chatLogoutButton = findViewById(R.id.chatLogoutButton);
        notificationCount = findViewById(R.id.notificationCount);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationList = findViewById(R.id.navigationList);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Every tab's fragment stays alive, so that it hears the TabEvents.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>,
                // which is how AppTestBase.tab finds it.
                return PlaceholderFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                // The new fragments are made now, and the selected tab's has shown urlToOpen.
                urlToOpen = null;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every selection first resets to search shown and logout hidden. The selected
                // tab's fragment then answers UPDATE_CHAT_BUTTON; the tests show the chat tab
                // swapping the two buttons for a signed-in user.
                chatLogoutButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new TabEvent(tab.getPosition(), TabEvent.Action.UPDATE_CHAT_BUTTON));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Lets the tab being left reset itself; a guest's HOME tab left on login goes back
                // to baseUrl, as the tests check.
                EventBus.getDefault().post(new TabEvent(tab.getPosition(), TabEvent.Action.TAB_UNSELECTED));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab reloads that tab's start page.
                EventBus.getDefault().post(new TabEvent(tab.getPosition(), TabEvent.Action.REFRESH_CURRENT_TAB));
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the fragment at this position acts, so the other tabs keep their pages.
                EventBus.getDefault().post(new TabEvent(tabLayout.getSelectedTabPosition(), TabEvent.Action.SEARCH));
            }
        });
        chatLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TabEvent(tabLayout.getSelectedTabPosition(), TabEvent.Action.CHAT_LOGOUT));
            }
        });
        findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        navigationListAdapter.activity = this;
        navigationList.setAdapter(navigationListAdapter);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = ((JSONObject) navigationListAdapter.getItem(position)).optString("url");
                EventBus.getDefault().post(new TabEvent(tabLayout.getSelectedTabPosition(),
                        TabEvent.Action.NAVIGATION_ITEM, baseUrl + url.replaceFirst("^/", "")));
                drawerLayout.closeDrawers();
            }
        });

        // A user already signed in gets the menu and a GCM registration at once. A guest gets
        // neither until LannenexWebViewClient sees a sign-in.
        if (isLoggedIn) {
            loadMenu();
            startService(new Intent(this, LannenexRegistrationIntentService.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Set only while the refresh event is posted and cleared right after. The refreshed tab
        // can show it, but a later pull-to-refresh cannot reopen it, as the tests check.
        urlToOpen = intent.getStringExtra("urlToOpen");
        EventBus.getDefault().post(new TabEvent(tabLayout.getSelectedTabPosition(), TabEvent.Action.REFRESH_CURRENT_TAB));
        urlToOpen = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    /**
     * Loads the site's menu into the drawer. A menu that names a user (its first row's url is
     * /profile/NAME) while the app has a guest signs that user in.
     */
    public void loadMenu() {
        // MenuDataTask is an AsyncTask; onPostExecute runs on the main thread. A null result
        // leaves the drawer and the login state as they were.
        new SplashActivity.MenuDataTask() {
            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    return;
                }
                try {
                    JSONArray menu = new JSONArray(result);
                    // Row 0 is read before anything is stored. An empty menu, or a first row
                    // without a url, throws into the catch and changes nothing.
                    String userProfileUrl = menu.getJSONObject(0).getString("url");
                    navigationListAdapter.setMenuData(menu);
                    // The adapter tells no observer of new data, so the list is given it again.
                    navigationList.setAdapter(navigationListAdapter);
                    // An empty profile url means the site sees a guest. For /profile/alice,
                    // userName becomes alice. The isLoggedIn check keeps an already signed-in user
                    // from being signed in again.
                    if (!isLoggedIn && !userProfileUrl.equals("")) {
                        userName = userProfileUrl.replace("/profile/", "");
                        isLoggedIn = true;
                        EventBus.getDefault().post(new TabEvent(0, TabEvent.Action.REFRESH_FEED));
                        EventBus.getDefault().post(new TabEvent(0, TabEvent.Action.REFRESH_CURRENT_TAB_AFTER_SIGN_IN));
                    }
                } catch (Exception e) {
                    // Bad JSON is only logged; the drawer keeps its old rows.
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    public String getUrlToOpen() {
        return urlToOpen;
    }

    public boolean getLoggedIn() {
        return isLoggedIn;
    }

    public boolean hasUserName() {
        // An empty name counts as no name, just like null.
        return userName != null && !userName.equals("");
    }

    public String getUserName() {
        return userName;
    }

    public void setWebViewClient(LannenexWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }
}
