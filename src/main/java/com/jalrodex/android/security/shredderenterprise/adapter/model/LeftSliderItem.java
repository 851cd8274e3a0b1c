/*
 * Holds the data for one entry of a list whose entries can nest further entries of the same type:
 * a title, two icon ints (normal and selected), a fragment id, a count, a background color, and
 * flags for selected, switch shown and sub-items shown. Every field is public, and each getter or
 * setter reads or writes just one field, so callers may use either route. The three filled-in
 * constructors differ only in whether they set showSwitch, subItems or a non-zero count.
 */
package com.jalrodex.android.security.shredderenterprise.adapter.model;

import java.util.List;

public class LeftSliderItem {

    public String title;
    public int icon;
    public int selected_icon;
    public int fragment_id;
    public boolean selected;
    public boolean showSwitch;

    public int bgColor;
    /**
     * Null unless the second constructor or setSubItems supplies a list. The list is kept by
     * reference, so later changes to the caller's list show up here.
     */
    public List<LeftSliderItem> subItems;
    public boolean isShowingSubItems;
    public int count;


    /**
     * Leaves every field at its default: null title and subItems, zero for the ints, false for the
     * flags.
     */
    public LeftSliderItem() {
    }

    public LeftSliderItem(String title, int icon, int selected_icon, int fragment_id, boolean showSwitch) {
        this.title = title;
        this.icon = icon;
        this.fragment_id = fragment_id;
        this.selected_icon = selected_icon;
        this.showSwitch = showSwitch;
        setCount(0);
    }

    public LeftSliderItem(String title, int icon, int selected_icon, int fragment_id, List<LeftSliderItem> subItems) {
        this.title = title;
        this.icon = icon;
        this.fragment_id = fragment_id;
        this.selected_icon = selected_icon;
        setCount(0);
        this.subItems = subItems;
    }

    /**
     * Takes count fourth and fragment_id fifth, the reverse of the first constructor, which takes
     * fragment_id fourth. Both are ints, so swapped arguments still compile.
     */
    public LeftSliderItem(String title, int icon, int selected_icon, int count, int fragment_id) {
        this.title = title;
        this.icon = icon;
        this.fragment_id = fragment_id;
        this.selected_icon = selected_icon;
        setCount(count);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public List<LeftSliderItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<LeftSliderItem> subItems) {
        this.subItems = subItems;
    }

    public int getSelected_icon() {
        return selected_icon;
    }

    public void setSelected_icon(int selected_icon) {
        this.selected_icon = selected_icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getFragment_id() {
        return fragment_id;
    }

    public void setFragment_id(int fragment_id) {
        this.fragment_id = fragment_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


}
