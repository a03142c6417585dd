/*
 * Runs the main recipe screen. It shows a grid of recipe cards loaded page by page through
 * ApiClient, a left drawer with app links, a right drawer with the category tree and the user's
 * cookbook, a search field, a breadcrumb spinner and a sort spinner. The list source can be fresh
 * recipes by date, a category listing, a text search, a dish-title search, a cookbook rubric or
 * the saved-recipes view. It is chosen from shared fields (currentQuery, currentQueryDishes,
 * currentType, currentCookbookId, isSaved), which refreshMainList, the scroll listener and the
 * sort spinner each check in their own order. Every request reports to
 * onGetRequestAsyncTaskResult, which appends the page and clears isLoading, the flag that holds
 * back overlapping requests. onSaveInstanceState and the restore block in onCreate carry the
 * choice of source across recreation.
 */
package com.veldavo.povarenok.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.BuildConfig;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.AdapterMainList;
import com.veldavo.povarenok.adapters.AdapterRightMenu;
import com.veldavo.povarenok.adapters.CookBookAdapter;
import com.veldavo.povarenok.data.BasicNameValuePair;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.RecipesList;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.data.RightMenuBufferData;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.listener.OnUserInfoGotListener;
import com.veldavo.povarenok.receivers.NetworkStateReceiver;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.server.ApiClient;
import com.veldavo.povarenok.server.CheckUpdate;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CloseSplashEvent;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.DrawableUtils;
import com.veldavo.povarenok.util.LogoutDialogFragment;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.RateDialogFragment;
import com.veldavo.povarenok.util.UIUtils;
import com.veldavo.povarenok.widgets.ASavedRecipeView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMain extends AppCompatActivity implements RequestAsyncTask.OnGetRequestAsyncTaskListener, ActionBar.OnNavigationListener,
        AdapterView.OnItemSelectedListener, CheckUpdate.OnCheckUpdateListener, View.OnClickListener, OnUserInfoGotListener, LogoutDialogFragment.OnLoggedOutListener
{
    private ActionBar actionBar;
    private GridView mainList;
    private AdapterMainList mainListAdapter;
    private TextView tvNoResults, title;
    private ImageButton backButton, refreshButton;
    private SearchView searchView;
    /**
     * isLoading is true from the moment a request starts until its result arrives, and it holds
     * back scroll paging, sort changes and refreshes. isRefreshing makes the next RecipesList
     * replace the list instead of being appended to it. isFirst lets the first successful load
     * start the drawer-data request. isFreshRecipes forces "date" order. isSelectBreadcrumb lets
     * one breadcrumb selection event pass without acting. isSearch hides the bottom bar.
     */
    private boolean isLoading = false, isFirst = true, isRefreshing = false, isFreshRecipes = true, isSelectBreadcrumb = true, isSearch = false;
    /**
     * currentOrder is the sort key sent to the server, and this screen only sets it to "rating" or
     * "date". currentQuery holds typed search text and currentQueryDishes holds a dish title
     * chosen in the right menu; an empty string means that kind of search is off.
     */
    private String currentOrder = "rating", currentQuery = "", currentQueryDishes = "";
    /**
     * The name is the category kind ("category", "destination" or "kitchen") and the value is its
     * numeric id kept as a string, which callers parse with Integer.valueOf. An empty name with
     * "-1" means no category is selected.
     */
    private BasicNameValuePair currentType = new BasicNameValuePair("", "-1");
    /**
     * Breadcrumb trail shown in the navigation spinner. Index 0 is the entry whose recipes are
     * loaded, and later entries are the levels above it, so going up means removing entries from
     * the front.
     */
    private ArrayList<ItemDish> breadcrumbs = new ArrayList<ItemDish>();
    /**
     * Cookbook trail built by onClickCookBook as [rubric, common rubric "all", cookbook root with
     * an empty id]; like breadcrumbs, index 0 is the rubric being shown.
     */
    private ArrayList<Rubrick> breadcrumbsCookBook = new ArrayList<Rubrick>();
    private ToggleButton leftDrawerToggle, rightDrawerToggle;
    private RelativeLayout rightDrawerView;
    private ExpandableListView rightDrawerViewList;
    private DrawerLayout drawerLayout;
    private ScrollView leftDrawerView;
    private ProgressBar progressBar;
    CookBookAdapter cookBookAdapter;
    /**
     * Group index of the one expanded group in the right drawer list, or -1 when none is expanded;
     * collapseGroup and the close-all button keep it current.
     */
    private int lastGroupExpanded = -1;
    private Button searchButton;
    private SwipeRefreshLayout srSwipeContainer;
    private View bottomActionBar;
    /**
     * Written into the saved state and read back on recreation; onCreate sets it to false once
     * startup finishes.
     */
    private boolean isFirstLaunch = true;
    private LinearLayout cookBookViewList;
    private View progressRightMenu;
    private View leftChildView;
    private ImageView sitesArrow;
    private LinearLayout leftMenuSiteList;
    private ImageView mediafortArrow;
    private Spinner navigationSpinner, sortSpinner;
    private ArrayAdapter<String> titleSpinnerAdapter;
    private View btnSavedRecipe;
    private TextView sortSearchText;
    /**
     * Non-empty while the list shows a cookbook rubric ("all" for the common one). getRecipes and
     * searchRecipes reset it to empty, which ends cookbook mode.
     */
    String currentCookbookId = "";


    /**
     * Delivered on the main thread because of ThreadMode.MAIN. When the connection comes back
     * while a request-failure dialog is open, it closes the dialog and reloads the current source.
     * It is registered at the end of onCreate and unregistered in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateReceiver.NetworkStateChanged event) {
        if (event.isInternetConnected()) {
            if (RequestAsyncTask.isDialogShowing()) {
                RequestAsyncTask.closeDialog();
                refreshMainList();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Phones showing large images are held in portrait; tablets keep free rotation.
        if(!CommonUtils.isTablet() && Data.isBigImages())setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before any Preferences.getString call, the first of which is the token check a
        // few lines below.
        Preferences.init(this);
        if(savedInstanceState != null)
        {
            isFirstLaunch = savedInstanceState.getBoolean("isFirstLaunch");
        }
        CommonUtils.initBugTracker(this);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().post(new CloseSplashEvent());
        // An empty stored token means no one is signed in, so the login flag in Data is set.
        if (Preferences.getString("TOKEN").isEmpty())Data.setIsLogin(getApplicationContext(), true);

        actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_stacked_solid_actionbar));

        View customNav = View.inflate(this, R.layout.action_bar_layout, null);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        UIUtils.checkTitleSize(customNav);

        srSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.srSwipeContainer);
        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        savedRecipeView = (ASavedRecipeView) findViewById(R.id.lvSavedList);
        bottomActionBar = findViewById(R.id.bottom_action_bar);
        refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(onRefreshClickListener);
        // A pull that arrives while a load or refresh is running only stops the spinner. Otherwise
        // the activity and ApiClient are both marked as refreshing so that the result replaces the
        // current items.
        srSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (!isLoading && !isRefreshing) {
                    ApiClient.isRefreshing = true;
                    isRefreshing = true;
                    refreshMainList();
                } else srSwipeContainer.setRefreshing(false);
            }
        });
        // The adapter must exist before any load, because getRecipes and the result handler read
        // mainListAdapter.
        initMainList();
        tvNoResults = (TextView) findViewById(R.id.tv_not_found);
        tvNoResults.setVisibility(View.GONE);
        // Rebuilds the list source from the bundle that onSaveInstanceState wrote, using the same
        // keys.
        if (savedInstanceState != null)
        {
            isFirst = savedInstanceState.getBoolean("isFirst", true);
            // ApiClient keeps its own copy of the first-load flag, so both are restored together.
            ApiClient.isFirst = isFirst;
            String type = savedInstanceState.getString("type");
            String typeId = savedInstanceState.getString("typeId");
            // A restored empty type name leaves currentType at ("", "-1"), which means no
            // category.
            if (type != null && !type.isEmpty())
                currentType = new BasicNameValuePair(type, typeId);
            currentOrder = savedInstanceState.getString("order");
            currentQuery = savedInstanceState.getString("query");
            currentQueryDishes = savedInstanceState.getString("queryDish");
            currentCookbookId = savedInstanceState.getString("currentCookbookId");
            unsortedList = savedInstanceState.getBoolean("unsortedList");
            isSaved = savedInstanceState.getBoolean("isSaved");
            breadcrumbs = (ArrayList<ItemDish>) savedInstanceState.getSerializable("bc");
            breadcrumbsCookBook = (ArrayList<Rubrick>) savedInstanceState.getSerializable("bckk");
            // A missing trail becomes an empty list, because initSpinner and the selection
            // handlers call size() on it.
            if (breadcrumbs == null)
                breadcrumbs = new ArrayList<ItemDish>();
            // A restored text search is put back into the field 500 ms later, after initSearchView
            // has bound searchView. setQuery with submit set to false does not start a new search;
            // startApp's refreshMainList already loads currentQuery.
            if (!currentQuery.isEmpty())
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (searchView != null)
                        {
                            openSearchView();
                            searchView.setQuery(currentQuery, false);
                            searchView.clearFocus();
                        }
                    }
                }, 500);
            }
        }
        // Order matters: initSearchView binds title and searchView, which initSpinner and
        // closeSearchView use, and initializeDrawer creates the drawer views that are hidden just
        // below.
        initSearchView();
        initializeDrawer();
        initSpinner();
        // Only on a fresh start, not on recreation: the rating prompt, the other-app check and the
        // update check, whose answer arrives in onCheckedUpdate.
        if (savedInstanceState == null)
        {
            RateDialogFragment.show(this, getSupportFragmentManager());
            CommonUtils.checkOtherApp(this);
            CheckUpdate.checkUpdate(this, Preferences.getString("emailid"));
        }
        // The right drawer list and cookbook header stay hidden behind a progress view until
        // populateRightMenu shows them once the drawer data has arrived.
        rightDrawerViewList.setVisibility(View.GONE);
        cookBookViewList.setVisibility(View.GONE);
        progressRightMenu.setVisibility(View.VISIBLE);
        startApp();
        isFirstLaunch = false;
        // If the saved view was restored, clicking its button runs the whole saved-mode switch in
        // btnSavedOnClickListener after the normal start.
        if(isSaved)btnSavedRecipe.performClick();
        EventBus.getDefault().register(this);
        UIUtils.mainActivity(this);
        CommonUtils.checkPermissions(this);
        // сработал таймер (AlarmReceiver)
        if (getIntent().getBooleanExtra("isAlarm", false)) DialogUtils.showAlarmDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so a destroyed instance no longer receives
        // network events.
        EventBus.getDefault().unregister(this);
        DialogUtils.dismiss();
    }

    /**
     * The grid's adapter is subclassed so that it can ask the activity, at any time, whether
     * saved-recipe mode is on.
     */
    private void initMainList()
    {
        mainList = (GridView) findViewById(R.id.main_list);
        mainListAdapter = new AdapterMainList(this, new ArrayList<ItemRecipes>()) {
            @Override
            public boolean isSavedRecipe() {
                return isSaved;
            }
        };
        mainList.setOnItemClickListener(onItemClickListener);
        mainList.setAdapter(mainListAdapter);
        mainList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
            }
            // Infinite scroll. When the last row is on screen and the last adapter item has id -1,
            // which is the progress placeholder added in onGetRequestAsyncTaskResult, the next
            // page is requested. The skip value is the count without the placeholder: 20 recipes
            // plus the placeholder give 21 items and a skip of 20. The count > 1 check ignores a
            // list that holds only the placeholder.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (firstVisibleItem + visibleItemCount >= mainListAdapter.getCount() && mainListAdapter.getCount() > 1)
                {
                    if (mainListAdapter.getItem(mainListAdapter.getCount() - 1).id == -1)
                    {
                        if (!isLoading && !isRefreshing)
                        {
                            // The source is picked in the order text search, dish search, cookbook
                            // rubric, then category or fresh list. For the fresh list, currentType
                            // parses to -1.
                            if (currentQuery != null && !currentQuery.isEmpty())
                                searchRecipes(currentQuery, mainListAdapter.getCount() - 1, currentOrder);
                            else if (currentQueryDishes != null && !currentQueryDishes.isEmpty())
                                searchRecipes(currentQueryDishes, mainListAdapter.getCount() - 1, currentOrder);
                            else if (!currentCookbookId.isEmpty()){
                                getCookbookRecipes(currentCookbookId, mainListAdapter.getCount() - 1);
                            }
                            else
                            {
                                getRecipes(currentOrder, mainListAdapter.getCount() - 1, currentType.getName(), Integer.valueOf
                                        (currentType.getValue()));
                            }
                        }
                    }
                }
            }
        });
        // Without large images the grid becomes a single-column list.
        if(!Data.isBigImages())mainList.setNumColumns(1);
    }

    /**
     * Shows the signed-in name in the left drawer, then loads the first page of the current
     * source.
     */
    public void startApp() {
        setProfileInfo();
        refreshMainList();
    }

    /**
     * Reloads the current source from the start. The checks run in the order saved view, cookbook,
     * text search, dish search, category, fresh list. Each branch also sets isFreshRecipes,
     * unsortedList and isSaved for that source, and these decide the sort spinner's state when the
     * result arrives.
     */
    private void refreshMainList() {
        mainList.setVisibility(View.VISIBLE);
        // Saved view makes no network request, so the refresh flags, progress bar and swipe
        // spinner are reset here directly; otherwise they would stay active with no result to
        // clear them.
        if (isSaved){
            getSavedRecipes();
            isFreshRecipes = false;
            unsortedList = true;
            isSaved = true;
            isRefreshing = false;
            ApiClient.isRefreshing = false;
            progressBar.setVisibility(View.GONE);
            srSwipeContainer.setRefreshing(false);
            mainList.setVisibility(View.GONE);
            savedRecipeView.show();
        }else if (!currentCookbookId.isEmpty()){
            getCookbookRecipes(currentCookbookId);
            isFreshRecipes = false;
            unsortedList = true;
            isSaved = false;
            savedRecipeView.hide();
        }else
        if (!currentQuery.isEmpty())
        {
            searchRecipes(currentQuery, 0, currentOrder);
            isFreshRecipes = false;
            unsortedList = false;
            isSaved = false;
            savedRecipeView.hide();
        }
        else if (!currentQueryDishes.isEmpty())
        {
            searchRecipes(currentQueryDishes, 0, currentOrder);
            isFreshRecipes = false;
            unsortedList = false;
            isSaved = false;
            savedRecipeView.hide();
        }
        else if (!currentType.getName().isEmpty())
        {
            getRecipes(currentOrder, 0, currentType.getName(), Integer.valueOf(currentType.getValue()));
            isFreshRecipes = false;
            unsortedList = false;
            isSaved = false;
            savedRecipeView.hide();
        }
        else
        {
            // With nothing selected, the fresh list is loaded by date and the sort spinner stays
            // hidden because unsortedList is true.
            getRecipes("date", 0);
            isFreshRecipes = true;
            unsortedList = true;
            isSaved = false;
            savedRecipeView.hide();
        }
        checkBottomActionBar();
    }
    private void checkBottomActionBar(){
        // The bottom bar is hidden in saved mode or during a search and shown otherwise. The
        // non-short-circuit | gives the same result here because both operands are plain booleans.
        if(isSaved | isSearch){
            hideBottomActionBar();
        }else {
            showBottomActionBar();
        }
    }
    /**
     * Visibility is only changed when it differs, so repeated calls after each result cost
     * nothing.
     */
    public void hideBottomActionBar(){
        if (bottomActionBar.getVisibility() != View.GONE)bottomActionBar.setVisibility(View.GONE);
    }
    public void showBottomActionBar(){
        if (bottomActionBar.getVisibility() != View.VISIBLE)bottomActionBar.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers the cookbook adapter with the RightMenu singleton while the screen is in
        // front; onPause removes it again.
        RightMenu.getInstance().registerListener(cookBookAdapter);
        if(isSaved){
            // The saved view reloads on each resume, so recipes saved or removed on other screens
            // show up here.
            savedRecipeView.load();
        }
    }

    @Override
    public String toString() {
        return "ActivityMain{" +
                "isSaved=" + isSaved +
                ", currentCookbookId='" + currentCookbookId + '\'' +
                ", isFirstLaunch=" + isFirstLaunch +
                ", breadcrumbsCookBook=" + breadcrumbsCookBook +
                ", breadcrumbs=" + breadcrumbs +
                ", currentOrder='" + currentOrder + '\'' +
                ", currentQuery='" + currentQuery + '\'' +
                ", currentQueryDishes='" + currentQueryDishes + '\'' +
                ", isSelectBreadcrumb=" + isSelectBreadcrumb +
                ", isFreshRecipes=" + isFreshRecipes +
                ", isRefreshing=" + isRefreshing +
                ", isFirst=" + isFirst +
                ", isLoading=" + isLoading +
                '}';
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        RightMenu.getInstance().unregisterListener(cookBookAdapter);
        // At most one drawer is closed when the screen leaves the foreground, the left one first.
        if (drawerLayout.isDrawerOpen(leftDrawerView))
            drawerLayout.closeDrawer(leftDrawerView);
        else if (drawerLayout.isDrawerOpen(rightDrawerView))
            drawerLayout.closeDrawer(rightDrawerView);
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    /**
     * Back closes an open drawer first, the left one before the right. Unchecking its toggle fires
     * the toggle listener, which closes the drawer. Otherwise, if a cookbook rubric is shown, back
     * returns to fresh recipes, and only after that does it finish the activity.
     */
    private void back()
    {
        if (drawerLayout.isDrawerOpen(leftDrawerView)) leftDrawerToggle.setChecked(false);
        else if (drawerLayout.isDrawerOpen(rightDrawerView)) rightDrawerToggle.setChecked(false);
        else if (!currentCookbookId.isEmpty()){
            openFreshRecipes();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 50 is the request code that onCheckedUpdate uses when it opens the store page, so
        // the update check runs again after the user returns.
        if (requestCode == 50) // market
            CheckUpdate.checkUpdate(this, Preferences.getString("emailid"));
        else if (requestCode == Constants.LOGIN_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                setProfileInfo();
                refreshMainList();
                // The extra "why" with "kk" is set by checkToken when login was started from the
                // cookbook. In that case the user info and cookbook rubrics are fetched again
                // after sign-in.
                if (data != null && data.hasExtra("why") && data.getStringExtra("why").equals("kk"))
                {
                    ApiClient.getUserInfo(this);
                    Api.KK.getCookbookRubrics();
                }
            }
        }
        else if(requestCode == Constants.EMAIL_REQUEST_CODE){
            // Leaving the email screen without RESULT_OK closes the main screen.
            if (resultCode == RESULT_OK)
            {
                setProfileInfo();
                refreshMainList();
            }else finish();
        }
        else if (requestCode == Constants.RECIPE_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // The recipe screen can leave a right-menu choice in RightMenuBufferData: the
                // saved view, a cookbook rubric or a category item. That choice is replayed here
                // with the same handlers as a tap in this screen's drawer.
                RightMenuBufferData rightMenuBufferData = RightMenuBufferData.get();
                if(rightMenuBufferData.isFromOtherMenu()){
                    switch (rightMenuBufferData.getType()){
                        case Saved:
                            btnSavedOnClickListener.onClick(btnSavedRecipe);
                            break;
                        case CookBookClick:
                            String id = rightMenuBufferData.getId();
                            String titleStr = rightMenuBufferData.getTitleStr();
                            onClickCookBook(id, titleStr);
                            break;
                        case CookBookItem:
                            ItemDish category = rightMenuBufferData.getCategory();
                            ArrayList<ItemDish> breadcrumbs = rightMenuBufferData.getBreadcrumbs();
                            onClickCookBookItem(category, breadcrumbs);
                            break;
                    }
                    // The buffer is cleared after replay so that a later return from a recipe does
                    // not repeat the same choice.
                    RightMenuBufferData.clear();
                }
                // About 300 ms later the current source is reloaded as a refresh, so the new
                // result replaces the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.isRefreshing = true;
                        isRefreshing = true;
                        progressBar.setVisibility(View.VISIBLE);
                        refreshMainList();
                        AppLog.debug(ActivityMain.this.toString());
                    }
                },300);
            }
        }else if (requestCode == Constants.INVITE_REQUEST_CODE){
            // Reloads the profile and list whatever result the invite screen returned.
            setProfileInfo();
            refreshMainList();
        }
    }

    private void setProfileInfo()
    {
        // Data.getProfileTitle supplies the text for the profile row at the top of the left
        // drawer.
        TextView login = (TextView) findViewById(R.id.left_m_profile);
        login.setText(Data.getProfileTitle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("type", currentType.getName());
        outState.putString("typeId", currentType.getValue());
        outState.putString("order", currentOrder);
        outState.putString("query", currentQuery);
        outState.putString("queryDish", currentQueryDishes);
        outState.putSerializable("bc", breadcrumbs);
        outState.putSerializable("bckk", breadcrumbsCookBook);
        outState.putBoolean("isFirstLaunch", isFirstLaunch);
        outState.putString("currentCookbookId", currentCookbookId);
        outState.putBoolean("unsortedList", unsortedList);
        outState.putBoolean("isSaved", isSaved);
        outState.putBoolean("isFirst", isFirst);
        super.onSaveInstanceState(outState);
    }

    /**
     * Separate view for saved recipes. It is shown in place of the grid while isSaved is true and
     * hidden by every other source switch.
     */
    private ASavedRecipeView savedRecipeView;

    public SearchView getSearchView()
    {
        return searchView;
    }

    /**
     * Wires the custom action bar: the search button and search field, the back button that closes
     * search, and the logo that returns to fresh recipes.
     */
    private void initSearchView() {
        title = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_button);
        searchView = (SearchView) findViewById(R.id.action_bar_searchview);

        searchButton = (Button) findViewById(R.id.searchview_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchView();
            }
        });

        // In the build whose project id is "167", the search button and search field both stay
        // hidden.
        if (BuildConfig.PROJECT_ID.equals("167"))
            searchButton.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                CommonUtils.closeKeyboard(ActivityMain.this);
                refreshButton.setVisibility(View.VISIBLE);
                if (!isLoading && !isRefreshing) {
                    mainListAdapter.clear();
                    isFreshRecipes = false;
                    searchRecipes(s, 0, currentOrder);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the search field has focus, the drawers are closed and the refresh button
                // is hidden; it comes back when focus leaves.
                if (hasFocus){
                    closeDrawers();
                    refreshButton.setVisibility(View.GONE);
                }else refreshButton.setVisibility(View.VISIBLE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                closeSearchView();
                return false;
            }
        });
        searchView.clearFocus();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchView();
            }
        });
        ImageButton logoBtn = (ImageButton)findViewById(R.id.logo);
        logoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo returns to fresh recipes from any source.
                openFreshRecipes();
            }
        });
        if (BuildConfig.PROJECT_ID.equals("167")) searchView.setVisibility(View.GONE);
    }

    /**
     * Resets every source field to its default and loads the first page of fresh recipes by date.
     * Because currentQuery is emptied before closeSearchView, that call skips its own reload.
     */
    private void openFreshRecipes(){
        closeDrawers();
        // поиск закрывается без своей загрузки: свежие рецепты грузятся ниже
        currentQuery = "";
        closeSearchView();
        CommonUtils.closeKeyboard(this);
        clearNavigationSpinner();
        mainListAdapter.clear();
        currentType = new BasicNameValuePair("", "-1");
        currentQueryDishes = "";
        isFreshRecipes = true;
        unsortedList = true;
        isSaved = false;
        title.setVisibility(View.VISIBLE);
        getRecipes("date", 0);
        checkBottomActionBar();
        savedRecipeView.hide();
    }

    private void initializeDrawer()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        // On tablets the area around an open drawer is tinted with a light grey.
        if(CommonUtils.isTablet()){
            drawerLayout.setScrimColor(getResources().getColor(R.color.grey_light_light));
        }
        leftDrawerView = (ScrollView) findViewById(R.id.main_left_drawer);
        rightDrawerView = (RelativeLayout) findViewById(R.id.main_right_drawer);
        rightDrawerViewList = (ExpandableListView) findViewById(R.id.main_right_drawer_list);
        // Built in code and used as the header of the right drawer's expandable list;
        // CookBookAdapter fills it with the cookbook rubrics.
        cookBookViewList = new LinearLayout(this);
        cookBookViewList.setOrientation(LinearLayout.VERTICAL);
        progressRightMenu = findViewById(R.id.progress_view);
        leftChildView = findViewById(R.id.info_child);
        leftMenuSiteList = (LinearLayout) findViewById(R.id.info_sites);
        leftChildView.setVisibility(View.GONE);

        leftDrawerToggle = (ToggleButton) findViewById(R.id.left_toggle_button);
        // Keeps both toggles in step with the drawers when a drawer is opened or closed by a swipe
        // instead of a toggle tap.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View view, float slideOffset)
            {

            }
            @Override
            public void onDrawerStateChanged(int newState)
            {

            }
            @Override
            public void onDrawerOpened(View view)
            {
                if (view.getId() == R.id.main_right_drawer)
                    rightDrawerToggle.setChecked(true);
                else if (view.getId() == R.id.main_left_drawer)
                    leftDrawerToggle.setChecked(true);
            }
            @Override
            public void onDrawerClosed(View view)
            {
                if (view.getId() == R.id.main_right_drawer)
                    rightDrawerToggle.setChecked(false);
                else if (view.getId() == R.id.main_left_drawer)
                    leftDrawerToggle.setChecked(false);
            }
        });


        sitesArrow = (ImageView)findViewById(R.id.sites_arrow_image);
        // The arrows start as collapse icons, and onLeftMenuClickListener swaps them when their
        // lists are expanded or collapsed.
        Drawable drawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);
        sitesArrow.setImageDrawable(drawable);
        mediafortArrow = (ImageView) findViewById(R.id.mediafort_image);
        drawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
        mediafortArrow.setImageDrawable(drawable);
        setLeftMenuOnClick();
        populateOtherSites();

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        btnSavedRecipe = findViewById(R.id.btn_favorites_btn);
        btnSavedRecipe.setOnClickListener(btnSavedOnClickListener);
        header.addView(cookBookViewList);

        // The tree comes from Data.getDishesData(). Group 0 acts as a "fresh recipes" entry, as
        // OnItemGroupClick shows.
        AdapterRightMenu rightMenuAdapter = new AdapterRightMenu(this, Data.getDishesData());
        rightMenuAdapter.setOnRightMenuClickListener(onRightMenuClickListener);

        rightDrawerViewList.addHeaderView(header);
        rightDrawerViewList.setHeaderDividersEnabled(false);
        rightDrawerViewList.setAdapter(rightMenuAdapter);
        try
        {
            // Group 1 starts expanded. If the adapter has no such group, the exception is printed
            // and startup continues.
            rightDrawerViewList.expandGroup(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // populateRightMenu is forwarded to the activity's method of the same name. The activity
        // is also the click listener for rubric rows, which arrive in onClick(View).
        cookBookAdapter = new CookBookAdapter(this, cookBookViewList) {
            @Override
            public void populateRightMenu() {
                ActivityMain.this.populateRightMenu();
            }
        };
        cookBookAdapter.setListener(this);

        rightDrawerViewList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                collapseGroup(groupPosition);
            }
        });

        findViewById(R.id.btn_close_all).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collapses the expanded group, if there is one, and resets the adapter's expanded
                // views. The cookbook section is closed in either case.
                if (lastGroupExpanded != -1)
                {
                    rightDrawerViewList.collapseGroup(lastGroupExpanded);
                    lastGroupExpanded = -1;
                    rightMenuAdapter.collapseAllViews();
                }
                cookBookAdapter.close();
            }
        });
        findViewById(R.id.btn_shopping_list).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(ActivityMain.this, ShoppingListActivity.class));
            }
        });
        // Opening one drawer closes search and the keyboard and unchecks the other toggle. The
        // other toggle's listener then closes its drawer, so only one drawer is open at a time.
        leftDrawerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    closeSearchView();
                    CommonUtils.closeKeyboard(ActivityMain.this);
                    drawerLayout.openDrawer(leftDrawerView);
                    if (rightDrawerToggle.isChecked())
                        rightDrawerToggle.setChecked(false);
                }
                else
                    drawerLayout.closeDrawer(leftDrawerView);
            }
        });

        rightDrawerToggle = (ToggleButton) findViewById(R.id.right_toggle_button);
        rightDrawerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    closeSearchView();
                    CommonUtils.closeKeyboard(ActivityMain.this);
                    drawerLayout.openDrawer(rightDrawerView);
                    if (leftDrawerToggle.isChecked())
                        leftDrawerToggle.setChecked(false);
                }
                else
                    drawerLayout.closeDrawer(rightDrawerView);
            }
        });
    }

    /**
     * Empties the spinner items and both breadcrumb trails and leaves the spinner hidden.
     */
    private void clearNavigationSpinner(){
        titleSpinnerAdapter.clear();
        titleSpinnerAdapter.notifyDataSetChanged();
        breadcrumbs.clear();
        breadcrumbsCookBook.clear();
        navigationSpinner.setVisibility(View.VISIBLE);
        navigationSpinner.setVisibility(View.GONE);
    }
    /**
     * Builds the breadcrumb spinner from any restored trail. A single entry is shown as a plain
     * title and longer trails as the spinner. It also builds the sort spinner.
     */
    private void initSpinner(){
        navigationSpinner = (Spinner)findViewById(R.id.navigation_spinner);

        ArrayList<String> list = new ArrayList<String>();

        titleSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.title_spinner_layout_centered, list);
        titleSpinnerAdapter.setDropDownViewResource(R.layout.title_spinner_dropdown_item);
        navigationSpinner.setAdapter(titleSpinnerAdapter);
        navigationSpinner.setVisibility(View.GONE);
        navigationSpinner.setOnItemSelectedListener(onNavigationItemSelected);

        if (!breadcrumbs.isEmpty()) {
            titleSpinnerAdapter.clear();
            for (ItemDish itemDish : breadcrumbs) {
                titleSpinnerAdapter.add(itemDish.title);
            }
            titleSpinnerAdapter.notifyDataSetChanged();
            if(breadcrumbs.size() == 1){
                title.setVisibility(View.VISIBLE);
                title.setText(breadcrumbs.get(0).title);
                navigationSpinner.setVisibility(View.GONE);
            }else{
                title.setVisibility(View.GONE);
                navigationSpinner.setVisibility(View.VISIBLE);
            }
        }

        sortSearchText = (TextView)findViewById(R.id.sort_text_search);

        sortSpinner = (Spinner)findViewById(R.id.sort_spinner);
        boolean isDark = getResources().getBoolean(R.bool.isDark);
        if(BuildConfig.PROJECT_ID.equals("8"))isDark = false;
        // Each sort label is shown with the localized "sort" word in front. The project id "8"
        // check forces the light item layout.
        ArrayAdapter<String> sortSpinnerAdapter = new ArrayAdapter<String>(this, isDark ? R.layout.title_spinner_item_white : R.layout.title_spinner_item, getResources().getStringArray(R.array.sort_variants)) {
            @Override
            public String getItem(int position) {
                return getString(R.string.sort) + " " + super.getItem(position);
            }
        };
        sortSpinnerAdapter.setDropDownViewResource(R.layout.title_spinner_dropdown_item);
        sortSpinner.setAdapter(sortSpinnerAdapter);
        // Position 1 maps to "rating" in onItemSelected, which matches the default currentOrder.
        // The selection is set before the listener is attached.
        sortSpinner.setSelection(1,false);
        sortSpinner.setOnItemSelectedListener(this);
        updateSortSpinner();
    }
    /**
     * This method only hides the sort spinner, for fresh or unsorted sources;
     * onGetRequestAsyncTaskResult shows it again for sortable ones.
     */
    private void updateSortSpinner(){
        if(isFreshRecipes || unsortedList){
            sortSpinner.setVisibility(View.INVISIBLE);
            sortSearchText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to saved-recipe mode. It clears the breadcrumbs and the grid, closes the cookbook
     * section, drawers and search, and shows savedRecipeView instead of the grid. No request is
     * sent.
     */
    private View.OnClickListener btnSavedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearNavigationSpinner();
            cookBookAdapter.close();
            closeDrawers();
            mainListAdapter.clear();
            currentQuery = "";
            isFreshRecipes = false;
            isSaved = true;
            unsortedList = true;
            closeSearchView();
            savedRecipeView.show();
            mainList.setVisibility(View.GONE);
            getSavedRecipes();
            checkBottomActionBar();
        }
    };

    /**
     * Sets the title to the favorites label and clears both trails; the recipes themselves are
     * loaded by savedRecipeView.
     */
    private void getSavedRecipes(){
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.favorite));
        breadcrumbs.clear();
        breadcrumbsCookBook.clear();
        navigationSpinner.setVisibility(View.GONE);
    }

    /**
     * Loads without a category; the empty type leaves currentType as the caller set it.
     */
    private void getRecipes(String order, int skip)
    {
        getRecipes(order, skip, "", -1);
    }

    /**
     * Any recipe load ends cookbook mode. In fresh mode the order sent is "date" whatever was
     * passed, and currentOrder stays unchanged: isFreshRecipes true with "rating" still requests
     * "date". The full-screen progress bar appears only when the grid is empty; later pages rely
     * on the placeholder item.
     */
    private void getRecipes(String order, int skip, String type, int id)
    {
        currentCookbookId = "";
        isLoading = true;
        if (isFreshRecipes) order = "date";
        if (!isFreshRecipes) currentOrder = order;
        if (mainListAdapter.isEmpty()) progressBar.setVisibility(View.VISIBLE);
        // currentType changes only for a non-empty type, and the id is kept as a string so it can
        // be saved in the bundle.
        if(!type.isEmpty())currentType = new BasicNameValuePair(type, String.valueOf(id));
        ApiClient.getRecipes(this, this, order, skip, type, id);
    }
    /**
     * unsortedList true means the current source has no sort choice, so the sort spinner is hidden
     * for it. isSaved marks saved-recipe mode.
     */
    boolean unsortedList = true, isSaved = false;
    /**
     * An empty query only clears the search flag and updates the bottom bar; no request is made.
     */
    private void searchRecipes(String query, int skip, String order)
    {
        if(query.isEmpty()){
            isSearch = false;
            checkBottomActionBar();
        }else{
            isSearch = true;
            currentCookbookId = "";
            isLoading = true;

            // currentQuery is only replaced when the query is not the active dish title, so a dish
            // search leaves currentQuery empty. For example, with currentQueryDishes "Soup" and
            // query "Soup", currentQuery keeps its old value.
            if (!currentQueryDishes.contentEquals(query)) currentQuery = query;
            if (mainListAdapter.isEmpty()) progressBar.setVisibility(View.VISIBLE);
            currentOrder = order;
            ApiClient.searchRecipes(this, this, query, skip, order);
            unsortedList = false;
            updateSortSpinner();
            checkBottomActionBar();
        }
    }

    private void getCookbookRecipes(String id){
        getCookbookRecipes(id, 0);
    }

    /**
     * The offset is the number of items already loaded, as with skip in getRecipes. The token
     * check runs before each cookbook request.
     */
    private void getCookbookRecipes(String id, int offset){
        currentCookbookId = id;
        CommonUtils.checkToken(this);
        if(mainListAdapter.isEmpty())progressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        ApiClient.getCookbookRecipes(this, offset, this, id);
    }

    /**
     * Receives each request's outcome. It gets a RecipesList page, an Error, or null for a failed
     * request, and each outcome clears isLoading and the progress indicators.
     */
    @Override
    public void onGetRequestAsyncTaskResult(Object result, String url)
    {
        if (result != null)
        {
            // The finished task is removed from RequestAsyncTask's registry under its url.
            RequestAsyncTask.deleteTask(url);
            if(result instanceof RecipesList){
                // In a refresh the old items are cleared only when the new page arrives, so they
                // stay visible during the request.
                if (isRefreshing)
                {
                    mainListAdapter.clear();
                    isRefreshing = false;
                    ApiClient.isRefreshing = false;
                }
                RecipesList recipesList = (RecipesList)result;
                // The placeholder is removed, the page is appended, and the placeholder is added
                // back while the server's total is larger. With a total of 45, after two pages of
                // 20 there are 40 items plus the placeholder; after the third page there are 45
                // items and no placeholder, so scroll paging stops.
                mainListAdapter.deleteProgressItem();
                mainListAdapter.addAll(recipesList.recipes);
                if (recipesList.count > mainListAdapter.getCount()) mainListAdapter.addProgressItem();
                mainListAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                srSwipeContainer.setRefreshing(false);
                isLoading = false;
                // The first successful load starts the right-drawer data request. The flag is also
                // kept in ApiClient and in the saved state, so recreation does not repeat it.
                if (isFirst)
                {
                    ApiClient.startDrawerRequest(this, this);
                    isFirst = false;
                    ApiClient.isFirst = false;
                }
                // Fresh and unsorted sources show the plain text instead of the sort spinner and
                // leave search mode. Sortable sources show the spinner.
                if (isFreshRecipes || unsortedList)
                {
                    sortSpinner.setVisibility(View.INVISIBLE);
                    sortSearchText.setVisibility(View.VISIBLE);
                    isSearch = false;
                } else{
                    sortSpinner.setVisibility(View.VISIBLE);
                    sortSearchText.setVisibility(View.GONE);
                }


                if(mainListAdapter.getCount() > 0 ){
                    tvNoResults.setVisibility(View.GONE);
                    mainList.setVisibility(View.VISIBLE);
                }

                // An empty result shows a message instead of the grid: the network alert when
                // offline, the "nothing found" text filled with the query for a search or
                // category, and the empty-rubric text for a cookbook rubric.
                if(recipesList.count == 0){
                    tvNoResults.setVisibility(View.VISIBLE);
                    String query = currentQuery.isEmpty() ? currentQueryDishes : currentQuery;
                    if(query.isEmpty() && !currentCookbookId.isEmpty()){
                        try {
                            // A failed rubric-name lookup is only logged, and the message falls
                            // back to the query string.
                            query = RightMenu.getInstance().getCookbookRubric(currentCookbookId);
                        }catch (Exception e){
                            AppLog.error(e);
                        }
                    }
                    String text;
                    if (!NetworkUtils.hasInternet())
                    {
                        text = getString(R.string.network_alert);
                    }else if(currentCookbookId.isEmpty()){
                        text = String.format(getString(R.string.nothing_found), query);
                    }else text = getString(R.string.empty_rubric);
                    tvNoResults.setText(text);
                    mainList.setVisibility(View.GONE);
                }else {
                    tvNoResults.setVisibility(View.GONE);
                    mainList.setVisibility(View.VISIBLE);
                }
            }else if(result instanceof Error){
                // A server error keeps the current items and shows its message in a toast.
                srSwipeContainer.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else
        {
            srSwipeContainer.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            // Failures of the four right-menu data requests are retried without a dialog and
            // without touching the list.
            if (isForRightMenu(url))
            {
                RequestAsyncTask.reconnectWithoutDialog(url);
                return;
            }
            if (NetworkUtils.hasInternet())
            {
                // Other failures open a server or network dialog, but not while the activity is
                // finishing. The network dialog is the one that onEventMainThread closes when the
                // connection returns.
                if (!isFinishing()) RequestAsyncTask.serverFailed(this, url);
            }
            else
            {
                if (!isFinishing()) RequestAsyncTask.networkFailed(this, url);
            }
            // If the grid is still empty after a failure, an error text takes its place.
            if (mainList.getAdapter().getCount() == 0)
            {
                tvNoResults.setVisibility(View.VISIBLE);
                String text = getString(R.string.nothing_found_error);
                tvNoResults.setText(text);
            }
        }
        // The bottom bar is updated after every outcome, because isSearch may have changed above.
        checkBottomActionBar();
    }

    /**
     * Called through CookBookAdapter once the drawer data is ready. It redraws the category tree,
     * shows the list and cookbook header, and hides the progress view that onCreate showed.
     */
    private void populateRightMenu()
    {
        ((BaseExpandableListAdapter) rightDrawerViewList.getExpandableListAdapter()).notifyDataSetChanged();
        if(rightDrawerViewList.getVisibility() != View.VISIBLE)rightDrawerViewList.setVisibility(View.VISIBLE);
        if(cookBookViewList.getVisibility() != View.VISIBLE)cookBookViewList.setVisibility(View.VISIBLE);
        if(rightDrawerViewList.getVisibility() != View.GONE)progressRightMenu.setVisibility(View.GONE);
    }

    private boolean isForRightMenu(String url)
    {
        // Matches the exact urls of the four right-menu endpoints (multicategories, dishes,
        // destinations, kitchens); any other url is treated as a list request.
        return url.equals("http://api.recipes-site.example/api/multicategories") || url.equals("http://api.recipes-site.example/api/dishes") || url.equals("http://api.recipes-site.example/api/destinations")
                || url.equals("http://api.recipes-site.example/api/kitchens");
    }

    View.OnClickListener onRefreshClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same guard as the swipe refresh, but the full-screen progress bar is also shown
            // while the list reloads.
            if (!isLoading && !isRefreshing)
            {
                ApiClient.isRefreshing = true;
                isRefreshing = true;
                progressBar.setVisibility(View.VISIBLE);
                refreshMainList();
            }
        }
    };
    @Override
    public void onClick(View v)
    {
        // Taps on cookbook rubric rows come here. Without a token the login screen opens and
        // nothing else happens.
        if(Preferences.getString("TOKEN").isEmpty()){
            checkToken();
        }else {
            // With no rubrics loaded, an alert is shown and the rubrics are requested, and the tap
            // is still handled below.
            if (RightMenu.getInstance().isRubricsEmpty()){
                RequestAsyncTask.showAlertDialog(this, getString(R.string.cookbook_rubrics_empty), R.string.cookbook_ok, null);
                Api.KK.getCookbookRubrics();
            }
            // An expanded category group is collapsed so that the cookbook section does not share
            // the drawer with it.
            if (v.getVisibility() == View.VISIBLE && lastGroupExpanded != -1){
                rightDrawerViewList.collapseGroup(lastGroupExpanded);
                lastGroupExpanded = -1;
                ListAdapter adapter = rightDrawerViewList.getAdapter();
                if(adapter != null && adapter instanceof AdapterRightMenu){
                    ((AdapterRightMenu) adapter).collapseAllViews();
                }else if (rightDrawerViewList.getAdapter() != null && rightDrawerViewList.getAdapter() instanceof AdapterRightMenu){
                    ((AdapterRightMenu) rightDrawerViewList.getAdapter()).collapseAllViews();
                }
            }
            String id;
            String titleStr;
            // The arrow button with a String tag only goes on for "all", the common rubric. Any
            // other view must carry an Integer index into the adapter's rubric list, and views
            // with any other tag are ignored.
            if (v.getId() == R.id.item_menu_arrow_button && v.getTag() instanceof String){
                id = (String)v.getTag();
                titleStr = getString(R.string.cookbook_common);
                if(!id.equals("all"))return;
            }else{
                if (!(v.getTag() instanceof Integer))return;
                int index = (int)v.getTag();
                id = cookBookAdapter.getItems().get(index).id;
                titleStr = cookBookAdapter.getItems().get(index).name;
            }
            onClickCookBook(id, titleStr);

        }
    }
    /**
     * Starts login with "why" set to "kk". On RESULT_OK, onActivityResult refreshes the profile
     * and reloads the cookbook rubrics.
     */
    private void checkToken(){
        String token = Preferences.getString("TOKEN");
        if (token.isEmpty())
        {
            Data.setIsLogin(getApplicationContext(), true);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("why", "kk");
            startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
        }
    }

    @Override
    public void onUserInfoGot(String title)
    {
        setProfileInfo();
    }

    @Override
    public void onError()
    {

    }

    @Override
    public void onLoggedOut()
    {
        // After logout the cookbook data in the RightMenu singleton is cleared.
        RightMenu.getInstance().clearCookbook();
    }
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the tapped recipe for a result, so that returning runs the RECIPE_REQUEST_CODE
            // branch of onActivityResult.
            if(parent.equals(mainList)){
                ItemRecipes recipe = (ItemRecipes)mainList.getItemAtPosition(position);
                Intent intent = new Intent(ActivityMain.this, RecipeActivity.class);
                intent.putExtra("RECIPE", recipe);
                startActivityForResult(intent, Constants.RECIPE_REQUEST_CODE);
            }
        }
    };
    /**
     * Handles a pick in the breadcrumb spinner. The category branch only runs when the trail has
     * more than one entry, nothing is loading and isSelectBreadcrumb is set; otherwise the
     * cookbook trail is handled.
     */
    AdapterView.OnItemSelectedListener onNavigationItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long itemId) {
            if (breadcrumbs.size() > 1 && !isLoading && isSelectBreadcrumb)
            {
                closeDrawers();
                ItemDish itemDish = null;
                if (breadcrumbs.size() > 2)
                    itemDish = breadcrumbs.get(breadcrumbs.size() - 2);
                // Picking the top entry, or the dish-root level just below it, returns to fresh
                // recipes. For a trail [A, B, C] where B's root is "dishes", picking B or C goes
                // to fresh recipes; picking A reloads A.
                if (itemPosition != breadcrumbs.size() - 1
                        && !(itemDish != null && itemDish.root.contentEquals("dishes") && itemPosition == breadcrumbs.size() - 2))
                {
                    // Removes the first itemPosition entries so that the picked entry becomes
                    // index 0. For [A, B, C, D], picking B removes A, and B's recipes load with
                    // the trail [B, C, D].
                    for (int i = 0; i < itemPosition; i++)
                        titleSpinnerAdapter.remove(breadcrumbs.remove(0).title);
                    titleSpinnerAdapter.notifyDataSetChanged();
                    if(itemDish != null){
                        navigationSpinner.setSelection(0);
                    }
                    if (breadcrumbs.size() == 1)
                    {
                        title.setVisibility(View.VISIBLE);
                        title.setText(breadcrumbs.get(0).title);
                        navigationSpinner.setVisibility(View.GONE);
                    } else
                    {
                        title.setVisibility(View.GONE);
                        navigationSpinner.setVisibility(View.VISIBLE);
                    }
                    mainListAdapter.clear();
                    // A dish search runs again with the new index-0 title; otherwise the category
                    // loads with that entry's id.
                    if (!currentQueryDishes.isEmpty()){
                        currentQueryDishes = breadcrumbs.get(0).title;
                        searchRecipes(currentQueryDishes, 0, currentOrder);
                    }else{
                        getRecipes(currentOrder, 0, currentType.getName(), breadcrumbs.get(0).id);
                    }
                } else
                {
                    openFreshRecipes();
                    rightDrawerToggle.setChecked(false);
                    // Returning to fresh recipes clears the flag so that the next selection event
                    // passes without acting, and that event sets the flag back.
                    isSelectBreadcrumb = false;
                }
            }else {
                if(!isSelectBreadcrumb) isSelectBreadcrumb = true;
                if(breadcrumbsCookBook.size() > 0){
                    closeDrawers();
                    // Picking rubric p drops the first p entries. An empty id, the cookbook root,
                    // loads "all": for [rubric, common, root], picking 2 leaves [root] and loads
                    // "all".
                    String rubrickId = breadcrumbsCookBook.get(itemPosition).id;
                    for (int i = 0; i < itemPosition; i++)titleSpinnerAdapter.remove(breadcrumbsCookBook.remove(0).name);
                    titleSpinnerAdapter.notifyDataSetChanged();
                    navigationSpinner.setSelection(0);
                    mainListAdapter.clear();
                    if(rubrickId.isEmpty())rubrickId = "all";
                    getCookbookRecipes(rubrickId);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * ActionBar list-navigation callback. It trims the trail the same way as the spinner listener
     * but shows the result through the action bar's navigation mode and title. Picking the top or
     * dish-root entry opens the right drawer instead of fresh recipes. It returns false.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        if (breadcrumbs.size() > 1 && !isLoading && isSelectBreadcrumb)
        {
            closeDrawers();
            ItemDish itemDish = null;
            if(breadcrumbs.size() > 2)itemDish = breadcrumbs.get(breadcrumbs.size() - 2);
            if (itemPosition != breadcrumbs.size() - 1 && !(itemDish != null && itemDish.root.contentEquals("dishes") && itemPosition == breadcrumbs.size() - 2))
            {
                for(int i = 0; i < itemPosition; i++)titleSpinnerAdapter.remove(breadcrumbs.remove(0).title);
                titleSpinnerAdapter.notifyDataSetChanged();
                if(breadcrumbs.size() == 1){
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setTitle(breadcrumbs.get(0).title);
                }else{
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    actionBar.setTitle("");
                    actionBar.setSelectedNavigationItem(0);
                }
                mainListAdapter.clear();
                if(!currentQueryDishes.isEmpty()){
                    currentQueryDishes = breadcrumbs.get(0).title;
                    searchRecipes(currentQueryDishes, 0, currentOrder);
                }else{
                    getRecipes(currentOrder, 0, currentType.getName(), breadcrumbs.get(0).id);
                }
            }else {
                drawerLayout.openDrawer(rightDrawerView);
                isSelectBreadcrumb = false;
                actionBar.setSelectedNavigationItem(0);
            }
        }
        else if(!isSelectBreadcrumb)isSelectBreadcrumb = true;
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Sort picks are ignored while a load or refresh runs and in saved mode. Position 1 means
        // "rating" and any other position means "date".
        if(!isLoading && !isRefreshing && !isSaved && adapterView.equals(sortSpinner)){
            mainListAdapter.clear();
            String order = "date";
            switch (position){
                case 1:
                    order = "rating";
                    break;
            }
            // The first page is loaded again with the new order: text search first, then dish
            // search, then the category or fresh list through getRecipes.
            if (!currentQuery.isEmpty())
            {
                searchRecipes(currentQuery, 0, order);
            }
            else if (!currentQueryDishes.isEmpty())
            {
                searchRecipes(currentQueryDishes, 0, order);
            }
            else
            {
                getRecipes(order, 0, currentType.getName(), Integer.valueOf(currentType.getValue()));
            }
            // Clearing focus keeps the search field from taking the keyboard back after a sort
            // change.
            if (searchView != null)searchView.clearFocus();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Adds one row per site name to the site list in the left drawer. Names and links are paired
     * by index, so the links array must be at least as long as the names array. Each row's tag is
     * its link, which the default branch of onLeftMenuClickListener opens.
     */
    private void populateOtherSites(){
        String[] siteNames = getResources().getStringArray(R.array.sites_list);
        String[] siteLinks = getResources().getStringArray(R.array.sites_links);
        for (int i = 0; i < siteNames.length; i++){
            TextView textView = (TextView) View.inflate(this,R.layout.item_left_menu_list, null);
            textView.setText(siteNames[i]);
            textView.setTag(siteLinks[i]);
            textView.setOnClickListener(onLeftMenuClickListener);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The left indent is 2.5 times the child padding dimension.
            float padding = getResources().getDimension(R.dimen.info_menu_child_padding) * 2.5f;
            textView.setPadding((int)padding, 0,0,0);
            leftMenuSiteList.addView(textView);
            View divider = View.inflate(this, R.layout.list_divider,null);
            leftMenuSiteList.addView(divider);
        }
    }

    View.OnClickListener onLeftMenuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches by view id. Site rows have no case of their own and fall to the default
            // branch through their String tag.
            switch (v.getId())
            {
                case R.id.left_m_profile:
                    // Without a token, tapping the profile row starts login; with one, it offers
                    // logout, and a confirmed logout calls onLoggedOut.
                    final String token = Preferences.getString("TOKEN");
                    if (token.isEmpty()){
                        checkToken();
                    }
                    else
                    {
                        new LogoutDialogFragment().show(getSupportFragmentManager(), LogoutDialogFragment.TAG);
                    }
                    break;
                case R.id.left_m_news:
                    Intent newsIntent = new Intent(ActivityMain.this, NewsListActivity.class);
                    startActivity(newsIntent);
                    break;
                case R.id.left_m_timer:
                    DialogUtils.showTimerDialog(ActivityMain.this);
                    break;
                case R.id.left_m_settings:
                    Intent settingsIntent = new Intent(ActivityMain.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                    // Opening settings also finishes this activity.
                    finish();
                    break;
                case R.id.left_m_about:
                    Intent infoIntent = new Intent(ActivityMain.this, InfoActivity.class);
                    startActivity(infoIntent);
                    break;
                case R.id.left_m_other_sites:
                    // Each section toggles its child list and swaps the arrow: the expand icon
                    // when open, the collapse icon when closed.
                    if(leftChildView.getVisibility() == View.GONE) {
                        leftChildView.setVisibility(View.VISIBLE);
                        Drawable drawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
                        sitesArrow.setImageDrawable(drawable);
                    }else {
                        leftChildView.setVisibility(View.GONE);
                        Drawable drawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);
                        sitesArrow.setImageDrawable(drawable);
                    }
                    break;
                case R.id.left_m_mediafort:
                case R.id.mediafort_image:
                    if(leftMenuSiteList.getVisibility() == View.GONE) {
                        leftMenuSiteList.setVisibility(View.VISIBLE);
                        Drawable drawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
                        mediafortArrow.setImageDrawable(drawable);
                    }else {
                        leftMenuSiteList.setVisibility(View.GONE);
                        Drawable drawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);
                        mediafortArrow.setImageDrawable(drawable);
                    }
                    break;
                case R.id.left_m_report_error:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.recipes-site.example/viewforum.php?f=49"));
                    startActivity(intent);
                    break;
                case R.id.item_menu_arrow_button:
                    Intent mediafortIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.media-holding.example/"));
                    startActivity(mediafortIntent);
                    break;
                default:
                    // Site rows carry their link as a String tag and open it in the browser; views
                    // without a String tag do nothing.
                    if (v.getTag() != null && v.getTag() instanceof String)
                    {
                        String url = (String) v.getTag();
                        Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(siteIntent);
                    }
                    break;
            }
        }
    };

    /**
     * Collapses the previously expanded group when a different one opens, then records the new
     * group as the expanded one.
     */
    private void collapseGroup(int groupPosition)
    {
        if (lastGroupExpanded != -1 && groupPosition != lastGroupExpanded)
            rightDrawerViewList.collapseGroup(lastGroupExpanded);
        lastGroupExpanded = groupPosition;
    }

    /**
     * Swaps the title, breadcrumb spinner and left toggle for the search field and back button,
     * and opens the field with setIconified(false). The project "167" check leaves the search
     * field hidden.
     */
    private void openSearchView()
    {
        closeDrawers();
        title.setVisibility(View.GONE);
        if (!BuildConfig.PROJECT_ID.equals("167")){
            searchView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        }
        navigationSpinner.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        leftDrawerToggle.setVisibility(View.GONE);
        searchView.setIconified(false);
    }

    /**
     * Clears the field and puts the header back: the breadcrumb spinner if either trail has more
     * than one entry, otherwise the plain title.
     */
    private void closeSearchView()
    {
        searchView.setQuery("", false);
        backButton.setVisibility(View.GONE);
        if (!BuildConfig.PROJECT_ID.equals("167")){
            searchView.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
        leftDrawerToggle.setVisibility(View.VISIBLE);
        if (breadcrumbs.size() > 1){
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        }else if(breadcrumbsCookBook.size() > 1){
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        }else {
            title.setVisibility(View.VISIBLE);
            navigationSpinner.setVisibility(View.GONE);
        }
        CommonUtils.closeKeyboard(this);
        // If a text search was active, the source under it is reloaded: the dish search, the
        // category, or fresh recipes through OnArrowGroupClick(0). Callers that empty currentQuery
        // first skip this reload.
        if (!currentQuery.isEmpty())
        {
            mainListAdapter.clear();
            if (currentQueryDishes.isEmpty())
            {
                if (currentType.getName().isEmpty())
                {
                    onRightMenuClickListener.OnArrowGroupClick(0);
                }
                else
                {
                    getRecipes(currentOrder, 0, currentType.getName(), Integer.valueOf(currentType.getValue()));
                    sortSpinner.setVisibility(View.VISIBLE);
                    sortSearchText.setVisibility(View.GONE);
                }
            }
            else searchRecipes(currentQueryDishes, 0, currentOrder);
        }
        currentQuery = "";
    }

    /**
     * Drawers are closed through their toggles so that toggle state and drawer state stay matched.
     * The null checks matter because initSearchView, which can call this, runs before
     * initializeDrawer assigns the drawer views.
     */
    private void closeDrawers()
    {
        if (drawerLayout != null)
        {
            if (leftDrawerView != null && drawerLayout.isDrawerVisible(leftDrawerView))
                leftDrawerToggle.setChecked(false);
            if (rightDrawerView != null && drawerLayout.isDrawerVisible(rightDrawerView))
                rightDrawerToggle.setChecked(false);
        }
    }

    @Override
    public void onCheckedUpdate(String updateNeededType, int buttonPressed)
    {
        // The positive button opens this package's store page with request code 50, handled in
        // onActivityResult. Any other button finishes the activity only when the update type is
        // "need-update".
        if (buttonPressed == DialogInterface.BUTTON_POSITIVE)
        {
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityForResult(browserIntent, 50);
        } else
        {
            if (updateNeededType.contentEquals("need-update")) finish();
        }
    }

    /**
     * Every fixed row in the left drawer shares onLeftMenuClickListener, which tells them apart by
     * view id.
     */
    private void setLeftMenuOnClick()
    {
        findViewById(R.id.left_m_profile).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_news).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_timer).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_settings).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_about).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_report_error).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_other_sites).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_mediafort).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.mediafort_image).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.item_menu_arrow_button).setOnClickListener(onLeftMenuClickListener);
        Drawable drawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_show_item);
        ((ImageView) findViewById(R.id.item_menu_arrow_button_image)).setImageDrawable(drawable);

    }

    /**
     * Opens a category chosen in the right menu. It takes over the passed trail, whose index 0 is
     * the chosen item, and rebuilds the spinner from it. It clears the text search before
     * closeSearchView so that no extra reload starts.
     */
    private void onClickCookBookItem(ItemDish category, ArrayList<ItemDish> breadcrumbs){
        this.breadcrumbs = breadcrumbs;
        titleSpinnerAdapter.clear();
        for (ItemDish itemDish : this.breadcrumbs) {
            titleSpinnerAdapter.add(itemDish.title);
        }
        titleSpinnerAdapter.notifyDataSetChanged();
        if(this.breadcrumbs.size() == 1){
            title.setVisibility(View.VISIBLE);
            title.setText(this.breadcrumbs.get(0).title);
            navigationSpinner.setVisibility(View.GONE);
        }else{
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        }
        ItemDish dish = this.breadcrumbs.get(0);
        navigationSpinner.setSelection(0);
        mainListAdapter.clear();
        currentQuery = "";
        isFreshRecipes = false;
        unsortedList = false;
        isSaved = false;
        closeSearchView();
        savedRecipeView.hide();

        // Dish categories are searched by the chosen item's title. The other kinds load by type
        // and id. A category id matching none of the three types sends an empty type, so
        // getRecipes keeps the previous currentType.
        if(category.id == RightMenu.TYPE_DISHES){
            currentQueryDishes = dish.title;
            currentType = new BasicNameValuePair("", "-1");
            searchRecipes(currentQueryDishes, 0, currentOrder);
        }else {
            String type = "";
            if(category.id == RightMenu.TYPE_CATEGORIES)type = "category";
            else if(category.id == RightMenu.TYPE_DESTINATIONS)type = "destination";
            else if(category.id == RightMenu.TYPE_KITCHENS)type = "kitchen";
            currentQueryDishes = "";
            getRecipes(currentOrder, 0, type, dish.id);
        }
        cookBookAdapter.close();
        savedRecipeView.hide();
        closeDrawers();
    }

    /**
     * Callbacks from the right-drawer category adapter.
     */
    AdapterRightMenu.OnRightMenuClickListener onRightMenuClickListener = new AdapterRightMenu.OnRightMenuClickListener()
    {
        @Override
        public void OnArrowGroupClick(int groupPosition)
        {
            rightDrawerToggle.setChecked(false);
            clearNavigationSpinner();
            mainListAdapter.clear();
            currentType = new BasicNameValuePair("", "-1");
            currentQuery = "";
            currentQueryDishes = "";
            isFreshRecipes = true;
            getRecipes("date", 0);
            savedRecipeView.hide();
            isSaved = false;
        }


        @Override
        public void OnArrowChildClick(int groupPosition, int childPosition)
        {
            // Child-arrow tap: the adapter builds the breadcrumb trail for that child, and
            // onClickCookBookItem loads it.
            ExpandableListView parent = rightDrawerViewList;
            ItemDish category = (ItemDish) parent.getExpandableListAdapter().getGroup(groupPosition);
            breadcrumbs = ((AdapterRightMenu) parent.getExpandableListAdapter()).getBreadcrumbs(groupPosition, childPosition);
            onClickCookBookItem(category, breadcrumbs);
        }

        @Override
        public void OnItemGroupClick(int groupPosition)
        {
            ExpandableListView parent = rightDrawerViewList;
            cookBookAdapter.close();

            // Group 0 acts like its arrow and loads fresh recipes; other groups toggle their
            // expansion and scroll to the group.
            if(groupPosition == 0){
                OnArrowGroupClick(groupPosition);
            }else{
                if (parent.isGroupExpanded(groupPosition)) parent.collapseGroup(groupPosition);
                else parent.expandGroup(groupPosition);
                rightDrawerViewList.setSelectedGroup(groupPosition);
            }
        }

        @Override
        public void OnItemGroupExpanded(int groupPosition, int childPosition)
        {
            cookBookAdapter.close();
            int firstPosition = rightDrawerViewList.getFirstVisiblePosition();
            int lastPosition = rightDrawerViewList.getLastVisiblePosition();
            // Estimates the flat row of the child as group plus child index and scrolls only when
            // that row is off screen. Group 2 with child 5 gives 7, which is compared with the
            // visible range.
            int currentPosition = groupPosition + childPosition;
            if (currentPosition < firstPosition || currentPosition > lastPosition)
                rightDrawerViewList.setSelectedChild(groupPosition, childPosition, false);
        }
    };

    /**
     * Opens a cookbook rubric and builds a three-entry trail: the rubric, the common rubric "all",
     * and the cookbook root with an empty id. The trail therefore has more than one entry and the
     * navigation spinner is shown. It then loads the rubric's first page.
     */
    private void onClickCookBook(String id, String titleStr){
        closeDrawers();
        mainListAdapter.clear();
        currentQuery = "";
        currentQueryDishes = "";
        isFreshRecipes = false;
        isSaved = false;
        unsortedList = true;
        savedRecipeView.hide();
        closeSearchView();
        title.setVisibility(View.VISIBLE);
        title.setText(titleStr);
        breadcrumbs.clear();
        breadcrumbsCookBook.clear();
        breadcrumbsCookBook.add(new Rubrick(id, titleStr));
        Rubrick common = new Rubrick("all", getString(R.string.cookbook_common));
        breadcrumbsCookBook.add(common);
        Rubrick main = new Rubrick("", getString(R.string.cookbook));
        breadcrumbsCookBook.add(main);
        titleSpinnerAdapter.clear();
        for (Rubrick rubrick : breadcrumbsCookBook) {
            titleSpinnerAdapter.add(rubrick.name);
        }
        titleSpinnerAdapter.notifyDataSetChanged();
        if(breadcrumbsCookBook.size() == 1){
            title.setVisibility(View.VISIBLE);
            title.setText(breadcrumbs.get(0).title);
            navigationSpinner.setVisibility(View.GONE);
        }else{
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        }
        getCookbookRecipes(id);
    }
}
