/*
 * Fills one dashboard row of up to three shortcut tiles from a JSON array of item codes. The
 * constructor caches three title, icon and layout slots. bind shows as many layouts as there are
 * items, capped at three, and passes each code with its slot to setupItem. setupItem dispatches on
 * the code to a setup method that writes a two-line label and an icon glyph and attaches a click
 * listener. Each listener posts DRAWER_CLICK, logs a "Drawer" analytics event and then opens the
 * matching screen through AppContext.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.rhymebox.rain.R;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.EventType;
import com.test.Utils.ShortWriteFragment;
import com.test.Utils.UserManager;
import com.test.Utils.events.EventManager;
import com.test.Views.CustomTextUnitView;
import com.test.Views.GPIconUnitView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each slot number ties a title, an icon and a layout together; bind uses the item index to pick
 * the slot.
 */
public class DashboardGridHolder extends RecyclerView.ViewHolder {

    private CustomTextUnitView titleView1,titleView2,titleView3;
    private GPIconUnitView iconView1,iconView2,iconView3;
    private LinearLayout layout1,layout2,layout3;

    public DashboardGridHolder(View itemView) {
        super(itemView);

        titleView1 = (CustomTextUnitView) itemView.findViewById(R.id.dg_title_1);
        // The bold rounded typeface is applied once per holder, and later binds change only the
        // text.
        titleView1.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView1 = (GPIconUnitView) itemView.findViewById(R.id.dg_icon_1);

        titleView2 = (CustomTextUnitView) itemView.findViewById(R.id.dg_title_2);
        titleView2.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView2 = (GPIconUnitView) itemView.findViewById(R.id.dg_icon_2);

        titleView3 = (CustomTextUnitView) itemView.findViewById(R.id.dg_title_3);
        titleView3.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView3 = (GPIconUnitView) itemView.findViewById(R.id.dg_icon_3);

        layout1 = (LinearLayout) itemView.findViewById(R.id.dg_layout_1);
        layout2 = (LinearLayout) itemView.findViewById(R.id.dg_layout_2);
        layout3 = (LinearLayout) itemView.findViewById(R.id.dg_layout_3);
    }

    /**
     * The listener goes on the whole itemView rather than on the title as in the other tiles. A
     * later my_content bind replaces it, since a view holds one click listener.
     */
    private void setupMyProfile(CustomTextUnitView titleView,GPIconUnitView iconView){
        titleView.setText("My\nProfile");
        iconView.setText(itemView.getContext().getString(R.string.icon_sign_in));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no signed-in user the tap only returns, with no event, tracking or
                // navigation.
                if(UserManager.getCurrentUser()!=null){
                    EventManager.getInstance().post(EventType.DRAWER_CLICK);
                    AnalyticsTracker.trackEvent("Drawer","MyContent","Drawer");
                    AppContext.showFragment(ProfileFragment.newInstance(UserManager.getCurrentUserId()),true,true);
                }
            }
        });
    }

    /**
     * The listener sits on the title view only, so only taps on the label fire it.
     */
    private void setupAskQuestion(CustomTextUnitView titleView,GPIconUnitView iconView){
        titleView.setText("Ask\nQuestion");
        iconView.setText(itemView.getContext().getString(R.string.icon_ask_question));

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer","Ask Question","Drawer");
                AppContext.showAskQuestion();
            }
        });
    }

    private void setupCreateAccount(CustomTextUnitView titleView,GPIconUnitView iconView){
        titleView.setText("Create\nAccount");
        iconView.setText(itemView.getContext().getString(R.string.icon_sign_in));

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer","Sign-In","Drawer");
                AppContext.openSignIn();
            }
        });
    }

    private void setupWriteArticle(CustomTextUnitView titleView,GPIconUnitView iconView){
        titleView.setText("Write\nArticle");
        iconView.setText(itemView.getContext().getString(R.string.icon_write_article));

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer","Add Content","Drawer");
                // Opens a fresh ShortWriteFragment with no arguments, in contrast to the edit path
                // that passes an existing short's data.
                AppContext.showFragment(new ShortWriteFragment(),true,true);
            }
        });
    }

    /**
     * Matches the exact code string. An unknown code matches no case and leaves the slot's text,
     * icon and listener as an earlier bind set them.
     */
    public void setupItem(String item,CustomTextUnitView titleView,GPIconUnitView iconView){
        switch (item){
            case "my_content":
                setupMyProfile(titleView,iconView);
                break;
            case "sign_in":
                setupCreateAccount(titleView,iconView);
                break;
            case "ask_question":
                setupAskQuestion(titleView,iconView);
                break;
            case "add_content":
                setupWriteArticle(titleView,iconView);
                break;

        }
    }

    /**
     * Reads the code list from "a". Example: ["my_content","ask_question"] makes layouts 1 and 2
     * visible, hides layout 3, and binds the profile tile to slot 1 and the question tile to slot
     * 2.
     */
    public void bind(JSONObject content){
        JSONArray items = content.optJSONArray("a");

        // The visibility ladder checks from the largest count down, so any count of three or more
        // shows all three layouts.
        if(items.length()>2){
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
        }else if(items.length()>1){
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.GONE);
        }else if(items.length()>0){
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        }else{
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        }

        // Every index from 2 upward maps to slot 3. With four codes the fourth overwrites the
        // third tile's text and listener.
        for (int i=0;i<items.length();i++){
            if(i==0){
                setupItem(items.optString(i),titleView1,iconView1);
            }else if(i==1){
                setupItem(items.optString(i),titleView2,iconView2);
            }else{
                setupItem(items.optString(i),titleView3,iconView3);
            }
        }
    }
}
