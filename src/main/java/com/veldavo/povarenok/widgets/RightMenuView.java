/*
 * Builds the right-hand drawer. It holds an expandable list of dish groups from
 * Data.getDishesData, headed by a container that CookBookAdapter fills with cookbook rubric rows,
 * plus buttons for favourites, the shopping list and closing everything. Clicks from the list
 * adapter and from the rubric rows become calls on the OnRightMenuClickListener set by the host.
 * The view tracks the last expanded group so that opening another one closes it. The host must
 * forward onResume and onPause, which register and remove the cookbook adapter with the RightMenu
 * singleton. It must also forward onActivityResult, which reloads rubrics and user info after a
 * login.
 */
package com.veldavo.povarenok.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.AdapterRightMenu;
import com.veldavo.povarenok.adapters.CookBookAdapter;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.listener.OnRightMenuClickListener;
import com.veldavo.povarenok.listener.OnRightMenuListener;
import com.veldavo.povarenok.server.ApiClient;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.UIUtils;

import java.util.ArrayList;

public class RightMenuView extends RelativeLayout {

    private ExpandableListView rightDrawerViewList;
    private LinearLayout cookBookViewList;
    /**
     * Created in setOnClick, which init calls. The listeners below use it without a null check, so
     * they depend on init having run.
     */
    private CookBookAdapter cookBookAdapter;
    private View progressRightMenu;
    private OnRightMenuClickListener onRightMenuClickListener;

    /**
     * Position of the group most recently expanded, or -1 when none is tracked.
     */
    private int lastGroupExpanded = -1;

    public RightMenuView(Context context) {
        super(context);
        init();
    }

    public RightMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RightMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        inflate(getContext(), R.layout.view_right_menu, this);
        rightDrawerViewList = (ExpandableListView) findViewById(R.id.main_right_drawer_list);
        progressRightMenu = findViewById(R.id.progress_view);
        // The rubric rows go into this container. It is wrapped in a second LinearLayout that
        // becomes the list header, so the rubrics scroll together with the dish groups.
        cookBookViewList = new LinearLayout(getContext());

        cookBookViewList.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(cookBookViewList);

        final AdapterRightMenu rightMenuAdapter = new AdapterRightMenu(getContext(),
                Data.getDishesData());
        rightMenuAdapter.setOnRightMenuClickListener(adapterRightMenuClickListener);
        // The header is added before setAdapter, because older platform versions reject
        // addHeaderView once an adapter is set.
        rightDrawerViewList.addHeaderView(linearLayout);
        rightDrawerViewList.setHeaderDividersEnabled(false);
        rightDrawerViewList.setAdapter(rightMenuAdapter);
        rightDrawerViewList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int pos) {
                collapseGroup(pos);
            }
        });

        try {
            // Opens the second group at start. The expand listener is already attached, so this
            // also records 1 in lastGroupExpanded. Any exception, such as on a list with fewer
            // groups, is only printed so the drawer still builds.
            rightDrawerViewList.expandGroup(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn_favorites_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRightMenuClickListener != null) {
                    onRightMenuClickListener.onSavedBtnClick();
                }
            }
        });

        findViewById(R.id.btn_shopping_list).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRightMenuClickListener != null) {
                    onRightMenuClickListener.onShoppingListBtnClick();
                }
            }
        });

        findViewById(R.id.btn_close_all).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // getCount counts flattened list positions, including the header and visible
                // children, not only groups.
                for (int i = 0; i < rightDrawerViewList.getCount(); i++) {
                    if (rightDrawerViewList.isGroupExpanded(i)) {
                        rightDrawerViewList.collapseGroup(i);
                    }
                }
                // The tracked group is collapsed and the adapter's inner views folded only when a
                // group is tracked. The cookbook rows are closed whenever an adapter exists.
                if (lastGroupExpanded != -1) {
                    rightDrawerViewList.collapseGroup(lastGroupExpanded);
                    lastGroupExpanded = -1;
                    rightMenuAdapter.collapseAllViews();
                }
                if (cookBookAdapter != null) {
                    cookBookAdapter.close();
                }
            }
        });

        // One listener serves every rubric row. Without a stored token it only runs the token
        // check. Otherwise it may start a rubric reload, collapses the tracked group, and turns
        // the tapped view into a rubric id and title for the host.
        setOnClick(getContext(), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Preferences.getString("TOKEN").isEmpty()) {
                    CommonUtils.checkToken((Activity) getContext());
                } else {
                    // An empty rubric list shows a notice and starts a reload, but the click is
                    // still handled below.
                    if (RightMenu.getInstance().isRubricsEmpty()) {
                        RequestAsyncTask.showAlertDialog(getContext(),
                                getContext().getString(R.string.cookbook_rubrics_empty),
                                R.string.cookbook_ok, null);
                        ApiClient.updateCookbookRubricks(getContext());
                    }

                    if (v.getVisibility() == View.VISIBLE) {
                        if (lastGroupExpanded != -1) {
                            rightDrawerViewList.collapseGroup(lastGroupExpanded);
                            lastGroupExpanded = -1;
                            ListAdapter adapter = rightDrawerViewList.getAdapter();

                            if (adapter != null && adapter instanceof AdapterRightMenu) {
                                ((AdapterRightMenu) adapter).collapseAllViews();
                            } else if (rightDrawerViewList.getAdapter() != null
                                    && rightDrawerViewList.getAdapter() instanceof AdapterRightMenu) {
                                ((AdapterRightMenu) rightDrawerViewList.getAdapter()).collapseAllViews();
                            }
                        }
                    }

                    String rubrickId = "";
                    String rubrickTitle = "";

                    // Two kinds of tag are accepted. The arrow button carries a String, and only
                    // "all" goes on, with the common cookbook title. Rows carry an Integer index
                    // into cookBookAdapter's items, which gives the id and name. Any other tag
                    // ends the click with no host call.
                    if (v.getId() == R.id.item_menu_arrow_button && v.getTag() instanceof String) {
                        rubrickId = (String) v.getTag();

                        rubrickTitle = getContext().getString(R.string.cookbook_common);
                        // only the common rubrick tag is handled here
                        if (!rubrickId.equals("all")) {
                            return;
                        }

                    } else if (v.getTag() instanceof Integer) {
                        int position = (Integer) v.getTag();
                        rubrickId = cookBookAdapter.getItems().get(position).id;
                        rubrickTitle = cookBookAdapter.getItems().get(position).name;
                    } else {
                        return;
                    }

                    if (onRightMenuClickListener != null) {
                        onRightMenuClickListener.onCookBookClick(rubrickId, rubrickTitle);
                    }
                }
            }
        });

        UIUtils.rightMenu(this);
    }

    /**
     * Replaces cookBookAdapter with a new one bound to the header container, whose rows report
     * clicks to the given listener. Its populateRightMenu hook forwards to the hosting context
     * when that context implements OnRightMenuListener. The context must be an Activity for the
     * cast to succeed.
     */
    public void setOnClick(Context context, OnClickListener onClickListener) {
        cookBookAdapter = new CookBookAdapter((Activity) context, cookBookViewList) {

            @Override
            public void populateRightMenu() {
                if (RightMenuView.this.getContext() instanceof OnRightMenuListener) {
                    ((OnRightMenuListener) RightMenuView.this.getContext()).populateRightMenu();
                }
            }

        };
        cookBookAdapter.setListener(onClickListener);
        ((BaseExpandableListAdapter) rightDrawerViewList.getExpandableListAdapter()).notifyDataSetChanged();

        if (rightDrawerViewList.getVisibility() != View.VISIBLE) {
            rightDrawerViewList.setVisibility(View.VISIBLE);
        }

        if (cookBookViewList.getVisibility() != View.VISIBLE) {
            cookBookViewList.setVisibility(View.VISIBLE);
        }

        // The progress view is hidden once the list is visible, which the step above has just
        // ensured.
        if (rightDrawerViewList.getVisibility() != View.GONE) {
            progressRightMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every group expansion. It closes the tracked group unless it is the one just opened,
     * then tracks the new position. For example, with group 2 tracked, expanding 4 collapses 2 and
     * tracks 4; expanding 2 again while it is tracked leaves it open.
     */
    private void collapseGroup(int pos) {
        if (lastGroupExpanded != -1) {
            if (pos != lastGroupExpanded) {
                rightDrawerViewList.collapseGroup(lastGroupExpanded);
            }
        }
        lastGroupExpanded = pos;
    }

    public void setOnRightMenuClickListener(OnRightMenuClickListener onRightMenuClickListener) {
        this.onRightMenuClickListener = onRightMenuClickListener;
    }

    /**
     * Turns clicks reported by AdapterRightMenu into host callbacks. Every handler except
     * OnArrowGroupClick first closes the cookbook rows.
     */
    AdapterRightMenu.OnRightMenuClickListener adapterRightMenuClickListener = new AdapterRightMenu.OnRightMenuClickListener() {

        @Override
        public void OnArrowGroupClick(int groupPosition) {
            if (onRightMenuClickListener != null) {
                onRightMenuClickListener.onFreshRecipesBtnClick();
            }
        }

        @Override
        public void OnArrowChildClick(int parentPosition, int childPosition) {
            cookBookAdapter.close();
            if (onRightMenuClickListener != null) {
                final ExpandableListView expandableListView = rightDrawerViewList;
                ExpandableListAdapter expandableListAdapter = expandableListView
                        .getExpandableListAdapter();
                // Both the group item and the breadcrumb path come from the list's expandable
                // adapter. The cast holds because init sets an AdapterRightMenu there.
                ItemDish group = (ItemDish) expandableListAdapter.getGroup(parentPosition);
                ArrayList<ItemDish> breadcrumbs = ((AdapterRightMenu) expandableListView
                        .getExpandableListAdapter()).getBreadcrumbs(parentPosition, childPosition);

                onRightMenuClickListener.onCookBookItemClick(group, breadcrumbs);
            }
        }

        @Override
        public void OnItemGroupClick(int groupPosition) {
            final ExpandableListView expandableListView = rightDrawerViewList;
            cookBookAdapter.close();

            // Group 0 never expands: tapping it acts like its arrow and asks the host for fresh
            // recipes. Other groups toggle open or closed and are then selected, which scrolls
            // them into view.
            if (groupPosition != 0) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    expandableListView.expandGroup(groupPosition);
                }
                rightDrawerViewList.setSelectedGroup(groupPosition);
            } else {
                OnArrowGroupClick(groupPosition);
            }
        }

        @Override
        public void OnItemGroupExpanded(int parentPosition, int childPosition) {
            cookBookAdapter.close();

            int firstVisibleItem = rightDrawerViewList.getFirstVisiblePosition();
            int lastVisibleItem = rightDrawerViewList.getLastVisiblePosition();

            // The parent and child positions are added as a rough flat position, and the list
            // scrolls only when that sum falls outside the visible range. For example, parent 3
            // and child 5, with positions 0 to 6 visible, give 8, so the child is selected and
            // brought into view.
            if ((parentPosition + childPosition < firstVisibleItem)
                    || (parentPosition + childPosition > lastVisibleItem)) {
                rightDrawerViewList.setSelectedChild(parentPosition, childPosition, false);
            }
        }
    };

    /**
     * Pairs with onResume so the cookbook adapter receives no RightMenu updates while paused.
     */
    public void onPause() {
        RightMenu.getInstance().unregisterListener(cookBookAdapter);
    }

    public void onResume() {
        RightMenu.getInstance().registerListener(cookBookAdapter);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login result whose why extra equals "kk" reloads the rubrics and the
        // user info. getUserInfo needs the context to be a FragmentActivity.
        if (requestCode == Constants.LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("why") && data.getStringExtra("why").equals("kk")) {
            ApiClient.updateCookbookRubricks(getContext());
            
            ApiClient.getUserInfo((FragmentActivity) getContext());
        }
    }
    
}
