/*
 * Builds the ordered list of JSON entries that describes a navigation drawer, choosing its items
 * by whether UserManager.currentUser is set. Each entry carries a type under "ty" and, for items,
 * a key under "ci". A header comes first, and a group entry holding an array of action keys is
 * slotted in right after it. The downloaded-rhymes item is chosen by calling
 * RhymeCatalog.buildLocalItems, which also rebuilds that class's list of local videos as a side
 * effect.
 */
package com.test.d;

import com.test.Utils.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawerMenu {

    /**
     * Returns the entries in display order, or null if any JSON put throws.
     */
    public static ArrayList<JSONObject> buildDrawerItems(){
        ArrayList<JSONObject> drawerMenu = null;
        try {
            drawerMenu = new ArrayList<>();

            JSONObject drawerGroup = new JSONObject();
            JSONObject drawerHeader = new JSONObject();
            JSONObject item1 = new JSONObject();
            JSONObject item2 = new JSONObject();
            JSONObject item3 = new JSONObject();
            JSONObject item4 = new JSONObject();
            JSONObject item5 = new JSONObject();
            JSONObject item6 = new JSONObject();
            JSONObject item7 = new JSONObject();
            JSONObject item8 = new JSONObject();
            JSONObject item9 = new JSONObject();
            JSONObject item10 = new JSONObject();
            JSONObject itemDiv = new JSONObject();

            drawerHeader.put("ty","dtop");
            item1.put("ty","ditem");
            item2.put("ty","ditem");
            item3.put("ty","ditem");
            item4.put("ty","ditem");
            item5.put("ty","ditem");
            item6.put("ty","ditem");
            item7.put("ty","ditem");
            item8.put("ty","ditem");
            item9.put("ty","ditem");
            item10.put("ty","ditem");
            itemDiv.put("ty","ditem");

            drawerGroup.put("ty","dig");

            // Collects the action keys for the group entry: one key that depends on sign-in state,
            // then "ask_question" and "add_content".
            JSONArray jsonArray = new JSONArray();
            if (UserManager.currentUser == null) {
                jsonArray.put("sign_in");
                item2.put("ci","share_app");
                item3.put("ci","downloaded_rhymes");
                item4.put("ci","like_us_on_fb");
                item5.put("ci","subscribe_on_youtube");

                drawerMenu.add(drawerHeader);
                drawerMenu.add(item2); // share app
                // Rebuilds RhymeCatalog's local video list as a side effect, so its next and
                // previous lookups see the current offline data afterwards.
                if (RhymeCatalog.buildLocalItems().size()>0){
                    item3.put("ci","downloaded_rhymes");
                } else {
                    item3.put("ci","ask_to_download_rhymes");
                }
                drawerMenu.add(item3); //download
                // Built inline rather than from a numbered item; both branches add the same
                // favorite entry.
                drawerMenu.add(new JSONObject().put("ty","ditem").put("ci","favorite")); // favourites
                drawerMenu.add(item4); // like us on fb
                drawerMenu.add(item5); // subscribe

            } else {
                jsonArray.put("my_content");
                item2.put("ci","my_content");
                item7.put("ci","edit_profile");
                item3.put("ci","share_app");
                item4.put("ci","write_article");
                item6.put("ci","logout" );
                item8.put("ci","like_us_on_fb");
                item9.put("ci","subscribe_on_youtube");
                item10.put("ci","downloaded_rhymes");
                item5.put("ci","rate_us");
                item1.put("ci","my_saved_items");

                drawerMenu.add(drawerHeader);
                drawerMenu.add(item7); // edit profile
                drawerMenu.add(item4); // write a short
                drawerMenu.add(item1); // saved shorts
                drawerMenu.add(item3); //share app
                drawerMenu.add(item10); // downloaded
                drawerMenu.add(new JSONObject().put("ty","ditem").put("ci","favorite")); // favourites
                drawerMenu.add(item5); // rate us
                drawerMenu.add(item6); //logout

            }
            // Appended after either branch, so the create entry is always last in the list.
            drawerMenu.add(new JSONObject().put("ty","ditem").put("ci","add_content")); // create


            jsonArray.put("ask_question");
            jsonArray.put("add_content");

            drawerGroup.put("a", jsonArray);

            // Inserting at index 1 places the group right after the header and shifts the rest
            // down. Signed out, the list becomes header, group, share_app, the downloaded entry,
            // favorite, like_us_on_fb, subscribe_on_youtube, add_content.
            drawerMenu.add(1, drawerGroup);

        } catch (JSONException e) {
            e.printStackTrace();
            drawerMenu = null;
        }

        return drawerMenu;

    }
}
