/*
 * Feeds the reader's side menu in an ExpandableListView. Its groups are labelled through
 * arrGroupelements, and its child rows for font, alignment, theme, sharing and advanced settings
 * are built from resources in the constructor. Each row is inflated fresh. The Sleep and RTL rows
 * show a toggle whose click runs an AELUtil action and then resyncs the toggle from the matching
 * SharedPreferences flag. Tick marks come from the hosting EpubReaderActivity's clicked labels for
 * the row being built, and from Common's stored reader choices, which setCheck reapplies to
 * tick-tagged rows already attached to the list whenever a group or child is drawn.
 */
package com.minodex.lektz.adapter;

import minodex.lektz.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

public class SlideMenuAdapter extends BaseExpandableListAdapter   {
    /**
     * Group labels. getGroupCount returns this array's length, so only child rows at indices below
     * it are ever requested, and getGroupView needs every slot to be non-null.
     */
    public String[] arrGroupelements = new String[7];
    private Context myContext;

    /**
     * Children of group i are arrChildelements[i]; each of the first four rows holds a single
     * empty label.
     */
    public final String[][] arrChildelements;

    public SlideMenuAdapter(Context c) {
        this.myContext = c;
        // Preferences are fetched before any row is drawn, because getChildView and the toggle
        // listener read the sleep and rtl_settings flags from them.
        preferences=AELUtil.getSharedPrefrenceInstance(myContext);
        arrChildelements = new String[][]{
            {""},
            {""},
            {""},
            {""},

            //Font
            {myContext.getResources().getString(R.string.childFontSize),
                    myContext.getResources().getString(R.string.childFontStyle),
                    "Arial", "Courier New", "Times New Roman"},

            //Text alignment
            {myContext.getResources().getString(R.string.childPublisherDefault),
                    myContext.getResources().getString(R.string.childLeft),
                    myContext.getResources().getString(R.string.childRight),
                    myContext.getResources().getString(R.string.childJustify)},

            //Themes
            {myContext.getResources().getString(R.string.childWhite),
                    myContext.getResources().getString(R.string.childSepia),
                    myContext.getResources().getString(R.string.childNight)},

            //Share
            {"Facebook", "Twitter"},

            //Advanced Setting
            {myContext.getResources().getString(R.string.oriPortrait),
                    myContext.getResources().getString(R.string.oriLandscape),
                    myContext.getResources().getString(R.string.childRTL),
                    myContext.getResources().getString(R.string.childSleep)}


        };
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Returns the label text itself; both positions must be in range or an
        // ArrayIndexOutOfBoundsException is thrown.
        return arrChildelements[groupPosition][childPosition];
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Assigned once in the constructor and shared by every row and every toggle listener.
     */
    private SharedPreferences preferences;

    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent keeps the new row detached, so setCheck below only reaches rows already
        // attached to parent, never this one.
        View itemview = inflater.inflate(R.layout.view_child_row, null);

        final TextView tvPlayerName = (TextView) itemview.findViewById(R.id.tvPlayerName);
        tvPlayerName.setClickable(false);
        final ImageView seletedtick = (ImageView) itemview.findViewById(R.id.selected);

        final ToggleButton state = (ToggleButton) itemview.findViewById(R.id.rtlToggle);
        // The listener calls AELUtil first and then reads the flag back, so the toggle ends up
        // matching the stored value rather than its own flipped state. Sleep is matched in English
        // or Arabic, but RTL only by its English text.
        state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            if(tvPlayerName.getText().toString().equals("Sleep") ||
                    tvPlayerName.getText().toString().equals("نوم")){
                AELUtil.doSleep(myContext);
                if(preferences.getBoolean("sleep",false)){
                    state.setChecked(true);
                }else {
                    state.setChecked(false);
                }
            }

            if(tvPlayerName.getText().toString().equals("RTL")){
                AELUtil.setRTL(myContext);
                if(preferences.getBoolean("rtl_settings", false)){
                    state.setChecked(true);
                }else {
                    state.setChecked(false);
                }
            }
            }
        });

        ViewGroup.LayoutParams params=tvPlayerName.getLayoutParams();

        state.setVisibility(View.VISIBLE);
        // Only the Sleep and RTL rows show the toggle; every other row keeps the toggle's space
        // but hides it with INVISIBLE.
        String selectedChild = arrChildelements[groupPosition][childPosition];
        if (selectedChild.equals("Sleep") ||
                selectedChild.equals("نوم") || selectedChild.equals("RTL")) {
            state.setVisibility(View.VISIBLE);
            seletedtick.setVisibility(View.GONE);
        }else{
            state.setVisibility(View.INVISIBLE);
        }

        // On each draw the toggle takes its checked state from the stored flag, which defaults to
        // off when the key is absent.
        if ( selectedChild.equals("Sleep") ||selectedChild.equals("نوم")){

                    if(preferences.getBoolean("sleep",false)){
                        state.setChecked(true);
                    }else {
                        state.setChecked(false);
                    }
        }

        if (selectedChild.equals("RTL")){
            if(preferences.getBoolean("rtl_settings",false)){
                state.setChecked(true);
            }else {
                state.setChecked(false);
            }
        }

        // 25 is scaled by screen density into pixels for the Font Style row's text height. For
        // example, density 1.5 gives 37.5, which the cast below truncates to 37 px.
        final float scale = myContext.getResources().getDisplayMetrics().density;
        final float pixels = 25 * scale;

        // The tick is reset to INVISIBLE here, after the Sleep/RTL branch above, and is then shown
        // only if the activity lists this label as clicked.
        seletedtick.setVisibility(View.INVISIBLE);
        setCheck(getViewsByTag(parent, "tick"));

        // Requires an EpubReaderActivity as the Context; any other Context throws
        // ClassCastException. Matching is by label text, so identical labels in different groups
        // share a tick.
        final int selectcount = ((EpubReaderActivity) myContext).getClickedPositions().size();
        for (int j = 0; j < selectcount; j++) {
            if(((EpubReaderActivity) myContext).getClickedPositions().contains(arrChildelements[groupPosition][childPosition])){
                seletedtick.setVisibility(View.VISIBLE);
            }
        }

        String currentElement = arrChildelements[groupPosition][childPosition];
        // Reusing the text view's own layout params keeps its other settings and changes only the
        // height, and only for the Font Style row in either language.
        if (currentElement.equals("Font Style") || currentElement.equals("نمط الخط")) {
            itemview.setBackgroundColor(Color.GRAY);
            params.height = (int)pixels;
            tvPlayerName.setLayoutParams(params);
        }


        tvPlayerName.setText(arrChildelements[groupPosition][childPosition]);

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

        // Reapplies Common's selections to the attached child rows whenever a group row is drawn.
        setCheck(getViewsByTag(parent, "tick"));
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemview = inflater.inflate(R.layout.view_group_row, null);
        final TextView tvGroupName = (TextView) itemview.findViewById(R.id.tvGroupName);

        tvGroupName.setText(arrGroupelements[groupPosition]);
        ImageView iv = (ImageView) itemview.findViewById(R.id.group_icon);

        // The icon is picked by exact English or Arabic label; a label that matches no branch
        // keeps the layout's default icon.
        if (arrGroupelements[groupPosition].equals("Search") || arrGroupelements[groupPosition].equals("بحث")) {
            iv.setImageResource(R.drawable.ic_search);
        }
        if (arrGroupelements[groupPosition].equals("TOC") || arrGroupelements[groupPosition].equals("جدول المحتويات")) {
            iv.setImageResource(R.drawable.ic_toc);
        }
        if (arrGroupelements[groupPosition].equals("Font") || arrGroupelements[groupPosition].equals("الخط")) {
            iv.setImageResource(R.drawable.ic_font);
        }
        if (arrGroupelements[groupPosition].equals("Text Alignment") || arrGroupelements[groupPosition].equals("محاذاة النص")) {
            iv.setImageResource(R.drawable.ic_alignment);
        }
        if (arrGroupelements[groupPosition].equals("Themes") || arrGroupelements[groupPosition].equals("المواضيع")) {
            iv.setImageResource(R.drawable.ic_themes);
        }
        if (arrGroupelements[groupPosition].equals("Goto") || arrGroupelements[groupPosition].equals("إذهب الى")) {
            iv.setImageResource(R.drawable.ic_goto);
        }
        if (arrGroupelements[groupPosition].equals("Share") || arrGroupelements[groupPosition].equals("مشاركة")) {
            iv.setImageResource(R.drawable.ic_share);
        }
        if (arrGroupelements[groupPosition].equals("Advanced Settings") || arrGroupelements[groupPosition].equals("إعدادات متقدمة")) {
            iv.setImageResource(R.drawable.ic_settings);
        }
        if (arrGroupelements[groupPosition].equals("Brightness") || arrGroupelements[groupPosition].equals("سطوع")) {
            iv.setImageResource(R.drawable.ic_brightness);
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
     * The tick is shown when the row text exactly equals the stored font, theme or alignment
     * choice in either language map, or either stored orientation; every other tagged row gets
     * GONE. Each tagged view must hold tvPlayerName and selected, since both are dereferenced
     * without checks.
     */
    private void setCheck(ArrayList<View> allView) {

        for (View vv : allView) {
            if (
                    !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                            .equals(Common.getEpubMenuCheck_E().get("font")) &&
                            !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                                    .equals(Common.getEpubMenuCheck_A().get("font")) &&
                            !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                                    .equals(Common.getEpubMenuCheck_E().get("theme")) &&
                            !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                                    .equals(Common.getEpubMenuCheck_A().get("theme")) &&
                            !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                                    .equals(Common.getEpubMenuCheck_E().get("alignment")) &&
                            !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                                    .equals(Common.getEpubMenuCheck_A().get("alignment")) &&
                            !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                                    .equals(Common.orientation_E) &&
                            !((TextView) vv.findViewById(R.id.tvPlayerName)).getText().toString()
                                    .equals(Common.orientation_A)) {
                vv.findViewById(R.id.selected).setVisibility(View.GONE);
            } else {
                vv.findViewById(R.id.selected).setVisibility(View.VISIBLE);
            }

        }
    }

    // This method looks for all the child views of a given view
    // with the specified tag
    private ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        // The search is depth-first, so the matching descendants of a nested group come before the
        // group itself. For example, a tagged layout holding one tagged row yields [row, layout].
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
            final Object tagObj = child.getTag();
            // Tags are compared with equals against the given String; views with no tag are
            // skipped.
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }
        return views;
    }

}
