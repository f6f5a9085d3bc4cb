/*
 * Feeds an ExpandableListView with a fixed side menu. Its group labels are set from outside
 * through arrGroupelements, and its child rows are built from localized strings in the
 * constructor. Each group and child row is inflated fresh on every call, and the group icon is
 * picked by matching the label against English or Arabic text. Tick marks come from two sources:
 * the hosting MainActivity's list of clicked labels, checked for the row being built, and the
 * selections held in Common. setCheck reapplies the Common selections to every tick-tagged row
 * already attached to the list whenever a group or child row is drawn.
 */
package com.minodex.lektz.adapter;

import minodex.lektz.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

public class MainSlideMenuAdapter extends BaseExpandableListAdapter {
    /**
     * Group labels, indexed by group position. getGroupCount returns this array's length, and
     * getGroupView calls equals on each entry, so every slot must hold a non-null label before the
     * list is drawn.
     */
    public String[] arrGroupelements = new String[7];
    /**
     * Points at the tick of the child row built most recently; getChildView reassigns it on every
     * call.
     */
    private ImageView seletedtick;
    private Context myContext;
    /**
     * Also reassigned on each child row; getGroupView uses its own local variable of the same name
     * instead.
     */
    private View itemview;

    /**
     * Children of group i are arrChildelements[i]. The seven rows line up with the seven group
     * slots, and a row holding only an empty string still counts as one child.
     */
    public final String[][] arrChildelements;

    HashMap<String, String> checked = new HashMap<String, String>();

    //constructor
    public MainSlideMenuAdapter(Context c) {
        this.myContext = c;
        // Labels are read from resources here, so the Context must resolve the app's strings; the
        // two literal entries are shown as written in every language.
        arrChildelements = new String[][]{
                {"account.example"},
                {""},
                {myContext.getResources().getString(R.string.childAllBooks), myContext.getResources().getString(R.string.childLocal), myContext.getResources().getString(R.string.childCloud)},
                {myContext.getResources().getString(R.string.childTitle), myContext.getResources().getString(R.string.childAuthor), myContext.getResources().getString(R.string.childRecent)},
                {myContext.getResources().getString(R.string.childAll), myContext.getResources().getString(R.string.childPDF), myContext.getResources().getString(R.string.childEPub)},
                {"English", myContext.getResources().getString(R.string.childArabic)},
                {""}
        };
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Returns the label string itself; an index out of range throws
        // ArrayIndexOutOfBoundsException.
        return arrChildelements[groupPosition][childPosition];
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only unique within one group, which matches hasStableIds returning false.
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent leaves this row detached, so the setCheck call below cannot
        // reach it and only updates rows already attached to parent.
        itemview = inflater.inflate(R.layout.view_child_row, null);

        final TextView tvPlayerName = (TextView) itemview.findViewById(R.id.tvPlayerName);
        tvPlayerName.setClickable(false);

        seletedtick = (ImageView) itemview.findViewById(R.id.selected);
        // The tick starts hidden and is shown only when the activity reports this row's label as
        // clicked.
        seletedtick.setVisibility(View.INVISIBLE);



        // The cast requires the adapter to be built with a MainActivity as its Context; any other
        // Context throws ClassCastException here. The match is by label text, not position, so two
        // children with the same text share the same tick state.
        int selectcount = ((MainActivity) myContext).getArrayClickedPositions().size();
        for(int j=0 ; j<selectcount ; j++){
            if(((MainActivity) myContext).getArrayClickedPositions().contains(arrChildelements[groupPosition][childPosition])){
                seletedtick.setVisibility(View.VISIBLE);
            }
        }

        final ToggleButton togbut = (ToggleButton) itemview.findViewById(R.id.rtlToggle);
        // The shared row layout carries a toggle, but it stays hidden for every child in this
        // menu.
        togbut.setVisibility(View.INVISIBLE);

        tvPlayerName.setText(arrChildelements[groupPosition][childPosition]);


        // Refreshes ticks on the attached rows from the selections stored in Common.
        setCheck(getViewsByTag(parent, "tick"));

        return itemview;

               }

    public int getChildrenCount(int groupPosition) {
        return arrChildelements[groupPosition].length;
    }

    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {

        return arrGroupelements.length;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Group drawing also reapplies Common's selections, so ticks on visible child rows are
        // refreshed whenever group rows are drawn.
        setCheck(getViewsByTag(parent, "tick"));

        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemview = inflater.inflate(R.layout.view_group_row, null);

        //Get group image view by id
        ImageView groupImage = (ImageView) itemview.findViewById(R.id.group_icon);


        TextView tvGroupName = (TextView) itemview.findViewById(R.id.tvGroupName);
        tvGroupName.setText(arrGroupelements[groupPosition]);

        // Icons are chosen by exact label text in English or Arabic. A label that matches no
        // branch keeps the layout's default image, so a new label or translation needs its own
        // branch here.
        if (arrGroupelements[groupPosition].equals("My Account") || arrGroupelements[groupPosition].equals("حسابي"))
            groupImage.setImageResource(R.drawable.ic_user);

        if (arrGroupelements[groupPosition].equals("Library") || arrGroupelements[groupPosition].equals("مكتبة")) {
            groupImage.setImageResource(R.drawable.ic_library);
        }
        if (arrGroupelements[groupPosition].equals("Sort By") || arrGroupelements[groupPosition].equals("فرز حسب")) {
            groupImage.setImageResource(R.drawable.ic_sort);
        }
        if (arrGroupelements[groupPosition].equals("File Type") || arrGroupelements[groupPosition].equals("نوع الملف")) {
            groupImage.setImageResource(R.drawable.ic_file_type);
        }
        if (arrGroupelements[groupPosition].equals("Language") || arrGroupelements[groupPosition].equals("اللغة")) {
            groupImage.setImageResource(R.drawable.ic_language);
        }
        if (arrGroupelements[groupPosition].equals("Sync") || arrGroupelements[groupPosition].equals("مزامنة")) {
            groupImage.setImageResource(R.drawable.ic_sync);
        }

        if (arrGroupelements[groupPosition].equals("Add Books") || arrGroupelements[groupPosition].equals("إضافة الكتب")) {
            groupImage.setImageResource(android.R.drawable.ic_menu_add);
        }
        if (arrGroupelements[groupPosition].equals("Help") || arrGroupelements[groupPosition].equals("مساعدة")) {
            groupImage.setImageResource(R.drawable.ic_help);
        }
        if (arrGroupelements[groupPosition].equals("Logout") || arrGroupelements[groupPosition].equals("تسجيل الخروج")) {
            groupImage.setImageResource(R.drawable.ic_logout);
        }

        return itemview;

    }


    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }















/**
 * Decides tick visibility for each given row from its text. The tick is shown if the text equals
 * the stored Library choice in either language map, or is contained in the stored Language, Sort
 * By or File Type value of either map; otherwise it is hidden with GONE. Each view must contain
 * tvPlayerName and selected children, because both lookups are used without null checks.
 */
private void setCheck(ArrayList<View> allView)
{
     for(View vv : allView )
    {

        String selectedItem = ( (TextView)vv.findViewById(R.id.tvPlayerName) ).getText().toString();



        if( !(Common.getLibraryMenuCheck_E().get("Library")).equals(selectedItem) &&
            !(Common.getLibraryMenuCheck_A().get("Library")).equals(selectedItem) &&
            !(Common.getLibraryMenuCheck_E().get("Language")).contains(selectedItem) &&
            !(Common.getLibraryMenuCheck_A().get("Language")).contains(selectedItem) &&
            !(Common.getLibraryMenuCheck_E().get("Sort By")).contains(selectedItem) &&
            !(Common.getLibraryMenuCheck_A().get("Sort By")).contains(selectedItem) &&
            !(Common.getLibraryMenuCheck_E().get("File Type")).contains(selectedItem) &&
            !(Common.getLibraryMenuCheck_A().get("File Type")).contains(selectedItem)
          ){
            vv.findViewById(R.id.selected).setVisibility(View.GONE);
        }else {
            vv.findViewById(R.id.selected).setVisibility(View.VISIBLE);
        }
    }
}

// This method looks for all the child views of a given view
// with the specified tag
private ArrayList<View> getViewsByTag(ViewGroup root, String tag){
    // The search is depth-first: a group's matching descendants are added before the group itself.
    // For example, a tagged layout holding one tagged row yields [row, layout].
    ArrayList<View> views = new ArrayList<View>();
    final int childCount = root.getChildCount();
    for (int i = 0; i < childCount; i++) {
        final View child = root.getChildAt(i);
        if (child instanceof ViewGroup) {
            views.addAll(getViewsByTag((ViewGroup) child, tag));
        }

        final Object tagObj = child.getTag();
        // Tags are compared with equals, so only a tag equal to the given String matches; untagged
        // views are skipped.
        if (tagObj != null && tagObj.equals(tag)) {
            views.add(child);
        }

    }
    return views;
}

}
