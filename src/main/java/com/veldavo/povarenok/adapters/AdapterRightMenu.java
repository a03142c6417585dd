/*
 * Backs an expandable list for the right-hand menu: top-level ItemDish entries are the groups and
 * every deeper level is flattened into that group's child rows. A group's direct children are
 * always listed, while a nested item's children appear right after it, in depth-first order, only
 * when its id is in expandedChildren. getChildrenCount, getChild and getBreadcrumbs all walk the
 * tree with the same counting, so they must stay in step with each other. Row clicks toggle
 * expansion through onChildClick, which also closes earlier open branches of the same or a deeper
 * level and records where the list should scroll, and then report to an OnRightMenuClickListener.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.util.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Адаптер правого меню
 */
public class AdapterRightMenu extends BaseExpandableListAdapter {


    public interface OnRightMenuClickListener {
        public void OnItemGroupClick(int groupPosition);

        /**
         * Функция расворачивания меню после нажатия на item/
         *
         * @param groupPosition - группа (строка в корневом меню)
         * @param childPosition - субконтекст из группы
         */
        public void OnItemGroupExpanded(int groupPosition, int childPosition);

        public void OnArrowGroupClick(int groupPosition);

        public void OnArrowChildClick(int groupPosition, int childPosition);

    }

    /**
     * Класс View (строка меню), которую нужно перекешировать для повышения производительности (ускорение списка)
     *
     */
    private class ViewHolder {
        TextView title;
        ImageView arrow;
        View arrowButton;
        /**
         * Holds a String on group rows and an Integer on child rows.
         */
        Object id;

    }

    private ArrayList<ItemDish> rightMenu;
    /**
     * Ids of nested items whose children are shown; the state is keyed by id alone, so items
     * sharing an id open and close together.
     */
    private ArrayList<Integer> expandedChildren = new ArrayList<Integer>();
    /**
     * Each entry is {groupPosition, title, id, level, parentid} of an item opened through
     * onChildClick, with the newest at index 0.
     */
    ArrayList<Object[]> lastExpandedViews = new ArrayList<Object[]>(); //todo нужно сделать HashMap
    /**
     * Group and flat child position to scroll to after a same-level collapse; {-1, -1} means none
     * has been set yet.
     */
    int[] positionToScroll = {-1, -1};
    /**
     * Title of the last item opened by onChildClick; opening an item with the same title again
     * skips the collapse step.
     */
    String previousChildTitle = "";
    /**
     * Counter that getDishItem increments while collapseOpenViews looks up a recorded item.
     */
    int closedGroupLine = -1;
    private OnRightMenuClickListener listener;

    private Context context;

    public AdapterRightMenu(Context c, ArrayList<ItemDish> data) {

        context = c;
        rightMenu = data;

    }

    public void setOnRightMenuClickListener(OnRightMenuClickListener l) {
        listener = l;
    }

    @Override
    public int getGroupCount() {
        return rightMenu.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the direct children plus every visible row below them; e.g. children A
        // (open, holding A1 and A2) and B give 2 + 2 = 4.
        ArrayList<ItemDish> chld = rightMenu.get(groupPosition).children;
        int count = chld.size();
        for (ItemDish itemDish : chld) {
            count += getSubChildrenCount(itemDish);
        }

        return count;
    }

    private int getSubChildrenCount(ItemDish parentDish) {
        int count = 0;
        // A closed item adds nothing, so everything under it stays hidden even when deeper items
        // are still in expandedChildren.
        if (isChildExpanded(parentDish.id)) {
            count += (parentDish.children.size());
            for (ItemDish itemDish : parentDish.children) {
                count += (getSubChildrenCount(itemDish));
            }
        }
        return count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return rightMenu.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ItemDish item = (ItemDish) getGroup(groupPosition);

        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_menu_list,
                    parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.item_menu_text);
            holder.arrow = (ImageView) convertView.findViewById(R.id.item_menu_image);
            holder.arrowButton = convertView.findViewById(R.id.item_menu_arrow_button);

            Drawable mDrawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_show_item);
            ImageView imgButton = (ImageView) holder.arrowButton.findViewById(R.id.item_menu_arrow_button_image);
            imgButton.setImageDrawable(mDrawable);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Style is set again on every bind because a recycled view may have been styled as a child
        // row.
        holder.title.setTextAppearance(context, android.R.style.TextAppearance_Large);
        holder.title.setTypeface(null, Typeface.BOLD);
        holder.title.setTextColor(context.getResources().getColor(R.color.text_color));
        holder.title.setText(item.title);

        if (!item.children.isEmpty()) {
            holder.arrow.setVisibility(View.VISIBLE);
            Drawable mDrawable;

            // isExpanded comes from the list view's own group state, while child rows check
            // expandedChildren.
            if (isExpanded) {
                mDrawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
            } else {
                mDrawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);
            }

            holder.arrow.setImageDrawable(mDrawable);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
        // Groups never show the arrow button; only a click on the row itself reaches them.
        holder.arrowButton.setVisibility(View.GONE);

        // The String form is what makes onItemClickListener treat a click on this row as a group
        // click.
        holder.id = String.valueOf(item.id);
        // Group rows pass -1 as the child position.
        convertView.setOnClickListener(new onItemClickListener(groupPosition, -1));

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<ItemDish> rootDish = rightMenu.get(groupPosition).children;
        // The flat index search starts at 0 among the group's direct children.
        Object child = getSubChild(rootDish, childPosition, 0);
        return child;
    }

    /**
     * Функция для получения хлебных крошек - цепочки пунктов правого меню от выбранного пункта до корневой группы.
     *
     * @param groupPosition
     * @param childPosition
     * @return массив объектов, из которых можно тиснуть данные (включат заголовок)
     */
    public ArrayList<ItemDish> getBreadcrumbs(int groupPosition, int childPosition) {

        ArrayList<ItemDish> menuList = new ArrayList<ItemDish>();

        ItemDish rootItem = (ItemDish) getGroup(groupPosition);

        menuList.add(rootItem);

        ArrayList<ItemDish> rootDish = rightMenu.get(groupPosition).children;
        // wholeSize is the flat index of the item currently looked at in rootDish.
        int wholeSize = 0;

        // Expects childPosition to be a valid flat child index of this group; each pass either
        // steps into an open branch that holds it or reaches it.
        while (wholeSize != childPosition) {

            for (ItemDish itemDish : rootDish) {

                if (wholeSize != childPosition) {

                    if (!isChildExpanded(itemDish.id)) {
                        wholeSize++;
                        continue;
                    }
                    // An open item whose range holds the target is added, and the walk restarts
                    // among its children, the first of which sits at beforeValue.
                    int beforeValue = wholeSize + 1;
                    wholeSize++;
                    wholeSize += getSubChildrenCount(itemDish);
                    if (childPosition < wholeSize) {
                        menuList.add(itemDish);
                        rootDish = itemDish.children;
                        wholeSize = beforeValue;
                        // The outer loop stops once wholeSize equals childPosition, so when the
                        // target is that first child it has to be added here; e.g. with A open
                        // (A1, A2), position 1 adds A and then A1.
                        if (wholeSize == childPosition) {
                            menuList.add(rootDish.get(0));
                        }
                        break;
                    }

                } else {
                    menuList.add(itemDish);
                    break;
                }
            }
        }

        // Position 0 never enters the loop, so the first direct child is added here; this expects
        // the group to have children.
        if (wholeSize == 0) {
            menuList.add(rootDish.get(0));
        }
        // ну и сколько не придумывай извращение - а список надо перевернуть...

        Collections.reverse(menuList);

        return menuList;
    }

    /**
     * Returns the item at flat index childPosition, counting from wholeSize, or null when the
     * index is past the last visible row; e.g. with A open (A1, A2) then B, position 2 finds A
     * spanning 0 to 2, searches its children from 1, A1 takes 1 and A2 is returned.
     */
    private Object getSubChild(ArrayList<ItemDish> rootDish, int childPosition, int wholeSize) {
        Object res = null;
        for (ItemDish itemDish : rootDish) {
            if (wholeSize != childPosition) {

                // A closed item takes exactly one slot.
                if (!isChildExpanded(itemDish.id)) {
                    wholeSize++;
                    continue;
                }
                // дочерние пункты начинаются сразу после родителя
                int beforeValue = wholeSize + 1;
                wholeSize++;
                wholeSize += getSubChildrenCount(itemDish);
                // The target lies inside this subtree, so the search continues in its children
                // with the count rewound to the first child's index.
                if (childPosition < wholeSize) {
                    wholeSize = beforeValue;
                    res = getSubChild(itemDish.children, childPosition, wholeSize);
                    break;
                }

            } else {
                res = itemDish;
                break;
            }
        }
        return res;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Stays -1 when no item exists at that position, because reading id from the null result
        // throws and is caught.
        long id = -1;
        try {
            id = ((ItemDish) getChild(groupPosition, childPosition)).id;
        } catch (Exception e) {
            AppLog.error(e);
        }
        return id;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ItemDish item = (ItemDish) getChild(groupPosition, childPosition);

        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_menu_list,
                    parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.item_menu_text);
            holder.arrow = (ImageView) convertView.findViewById(R.id.item_menu_image);

            holder.arrowButton = convertView.findViewById(R.id.item_menu_arrow_button);
            Drawable mDrawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_show_item);
            ImageView imgButton = (ImageView) holder.arrowButton.findViewById(R.id.item_menu_arrow_button_image);
            imgButton.setImageDrawable(mDrawable);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the visible rows, or a recycled view without a holder, gives an empty
        // View; that view has no tag, so if it is reused later it lands here again.
        if (item == null || holder == null) {
            convertView = new View(context);
        } else {
            // Indent grows with depth: padding is left_menu_child_padding times level, e.g. level
            // 2 with a 20 px dimension gives 40 px.
            float scale = context.getResources().getDimension(R.dimen.left_menu_child_padding);
            float padding = (scale * item.level);
            holder.title.setText(item.title);

            // Level 1 is medium bold, level 2 plain, and deeper levels italic.
            if (item.level == 1) {
                holder.title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                holder.title.setTypeface(null, Typeface.BOLD);
            } else if (item.level == 2) {
                holder.title.setTextAppearance(context, 0);
                holder.title.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.title.setTextAppearance(context, 0);
                holder.title.setTypeface(null, Typeface.ITALIC);
            }
            holder.title.setTextColor(context.getResources().getColor(R.color.text_color));

            if (!item.children.isEmpty()) {
                holder.arrow.setVisibility(View.VISIBLE);
                Drawable mDrawable;

                if (isChildExpanded(item.id)) {
                    mDrawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
                } else {
                    mDrawable = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);
                }
                holder.arrow.setImageDrawable(mDrawable);

                // In the dishes group, level-1 items show no arrow button and open only through a
                // row click.
                if (((ItemDish) getGroup(groupPosition)).id == RightMenu.TYPE_DISHES && item.level == 1)
                {
                    holder.arrowButton.setVisibility(View.GONE);
                } else {
                    holder.arrowButton.setVisibility(View.VISIBLE);
                    // The Integer tag makes onArrowClickListener treat this as a child arrow.
                    holder.arrowButton.setTag(item.id);
                    holder.arrowButton.setOnClickListener(new onArrowClickListener(groupPosition, childPosition));
                }
            } else {
                holder.arrow.setVisibility(View.GONE);
                holder.arrowButton.setVisibility(View.GONE);
                // Cleared so a recycled row doesn't keep the listener of an earlier item.
                holder.arrowButton.setOnClickListener(null);
            }

            holder.id = item.id;

            convertView.setOnClickListener(new onItemClickListener(groupPosition, childPosition));
            // The indent goes on the arrow button when it is shown and on the whole row otherwise;
            // the other one is set to zero because views are recycled.
            if (holder.arrowButton.getVisibility() == View.VISIBLE) {
                holder.arrowButton.setPadding((int) padding, 0, 0, 0);
                convertView.setPadding(0, 0, 0, 0);
            } else {
                convertView.setPadding((int) padding, 0, 0, 0);
                holder.arrowButton.setPadding(0, 0, 0, 0);
            }
        }

        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        // Flat child positions shift whenever a branch opens or closes, so ids are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private boolean isChildExpanded(int id) {
        return expandedChildren.contains(id);
    }

    /**
     * Returns true without changing anything for a missing item or one without children, and false
     * after toggling an item that has children.
     */
    public boolean onChildClick(int groupPosition, int childPosition) {

        try {
            ItemDish child = (ItemDish) getChild(groupPosition, childPosition);

            if (child == null || child.children == null || child.children.size() == 0) {
                return true;
            }

            if (isChildExpanded(child.id)) {
                // Integer.valueOf makes remove drop the id by value instead of treating it as a
                // list index.
                expandedChildren.remove(Integer.valueOf(child.id));

            } else {

                expandedChildren.add(child.id);

                // Opening the same title as the last time skips both collapsing and recording, so
                // the same item is not recorded twice in a row.
                if (!previousChildTitle.contentEquals(child.title)) {
                    collapseOpenViews(child.level, groupPosition, childPosition);
                    lastExpandedViews.add(0, new Object[]{groupPosition, child.title, child.id, child.level, child.parentid});
                    previousChildTitle = child.title;
                }
            }
            // Redraw so getChildrenCount and getChild pick up the new set of open items.
            notifyDataSetChanged();

        } catch (Exception e) {
            // Any exception is logged and the method returns false.
            AppLog.error(e);
        }

        return false;
    }

    /**
     * Closes only the items recorded in lastExpandedViews and empties that record; ids opened
     * without being recorded stay open.
     */
    public void collapseAllViews() {

        Iterator it = lastExpandedViews.iterator();
        while (it.hasNext()) {
            Object[] item = (Object[]) it.next();
            Integer id = (Integer) item[2];
            expandedChildren.remove(id);
            it.remove();
        }
        // Reset so the next opened item gets recorded even if it has the last title.
        previousChildTitle = "";
    }

    /**
     * Walks the recorded openings newest first, closing each one at the given level or deeper, and
     * stops after closing one at exactly the given level.
     */
    private void collapseOpenViews(int level, int groupPosition, int childPosition) {

        int removeSize = 0;
        Iterator it = lastExpandedViews.iterator();
        while (it.hasNext()) {
            Object[] object = (Object[]) it.next();
            Integer cGroupPosition = (Integer) object[0];
            String cTitle = (String) object[1];
            Integer cId = (Integer) object[2];
            Integer cLevel = (Integer) object[3];
            Integer cParentId = (Integer) object[4];

            // Shallower entries, the ancestors of the clicked item, stay open and recorded.
            if (cLevel < level) continue;

            closedGroupLine = -1;
            ItemDish dish = getDishItem(rightMenu, cId, cTitle, cLevel, cParentId);
            // Only the closed item's direct children are added to removeSize, and only if it was
            // still open.
            if (expandedChildren.contains(cId)) removeSize += dish.children.size();
            expandedChildren.remove(cId);
            it.remove();

            if (cLevel == level) {
                // When the clicked row lies after the closed branch, its position moves up by the
                // hidden rows; e.g. if the check holds, clicking position 6 after closing a
                // sibling with 3 open children gives 3.
                if (groupPosition > cGroupPosition || (groupPosition == cGroupPosition && childPosition + groupPosition >= closedGroupLine)) {
                    childPosition -= removeSize;
                }
                // Kept for onItemClickListener, which passes it to OnItemGroupExpanded.
                positionToScroll = new int[]{groupPosition, childPosition};
                break;
            }
        }
    }

    /**
     * Depth-first search for an item matching id, level and title, returning null if none matches;
     * on the way it increments closedGroupLine for each visited item at the same level with the
     * same parent or at a shallower level.
     */
    private ItemDish getDishItem(ArrayList<ItemDish> menu, int id, String title, int level, int parentId) {
        Iterator it = menu.iterator();
        while (it.hasNext()) {
            ItemDish dish = (ItemDish) it.next();
            if ((dish.level == level && dish.parentid == parentId) || dish.level < level) {
                closedGroupLine++;
            }

            if (dish.id == id && dish.level == level && dish.title.contentEquals(title)) {
                return dish;
            }
            if (dish.children.size() > 0) {
                dish = getDishItem(dish.children, id, title, level, parentId);
                if (dish != null) {
                    return dish;
                }
            }
        }
        return null;
    }

    /**
     * Row click handler that remembers the positions of the row it was bound to.
     */
    class onItemClickListener implements View.OnClickListener {

        int groupPosition;
        int childPosition;

        onItemClickListener(int groupPos, int childPos) {
            groupPosition = groupPos;
            childPosition = childPos;

        }

        @Override
        public void onClick(View v) {

            // v is the row view, whose tag is the ViewHolder set in getGroupView or getChildView.
            ViewHolder holder = (ViewHolder) v.getTag();
            boolean isGroup = (holder.id instanceof String);

            boolean expanded = false;

            if (!isGroup) {
                // Child rows toggle expansion first, so the listener sees the updated state.
                expanded = onChildClick(groupPosition, childPosition);
            }

            if (listener != null) {
                if (isGroup) {
                    listener.OnItemGroupClick(groupPosition);
                } else {
                    // A true result (a missing or childless item) goes to OnArrowChildClick;
                    // otherwise OnItemGroupExpanded gets positionToScroll once a same-level
                    // collapse has set it, and that value stays until the next such collapse.
                    if (expanded) {
                        listener.OnArrowChildClick(groupPosition, childPosition);
                    } else {
                        if (positionToScroll[0] != -1 && positionToScroll[1] != -1) {
                            listener.OnItemGroupExpanded(positionToScroll[0], positionToScroll[1]);
                        }
                    }
                }
            }
        }

    }

    /**
     * Click handler for the arrow button on child rows, remembering the positions it was bound to.
     */
    class onArrowClickListener implements View.OnClickListener {

        int groupPosition;
        int childPosition;

        onArrowClickListener(int groupPos, int childPos) {
            groupPosition = groupPos;
            childPosition = childPos;
        }

        @Override
        public void onClick(View v) {

            // The arrow button's tag is the child item's Integer id, so child arrows reach
            // OnArrowChildClick.
            boolean isGroup = (v.getTag() instanceof String);

            if (listener != null) {
                if (isGroup) {
                    listener.OnArrowGroupClick(groupPosition);

                } else {
                    listener.OnArrowChildClick(groupPosition, childPosition);
                }
            }
        }

    }
}
