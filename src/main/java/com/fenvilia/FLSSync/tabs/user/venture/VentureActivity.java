/*
 * Loads the ventures of the user whose id arrives as the savedUserId extra, lets the three paged
 * fragments edit them, and writes them back to that user's database document. onCreate binds
 * activeVentures to the user's entry in the static usersVentures map and then merges the stored
 * list into it. The fragments read and write that same map, and each save copies its values into
 * the document's "ventures" property and pushes the user's data.
 */
package com.fenvilia.FLSSync.tabs.user.venture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the three venture pages. The current user's activeVentures map is shared by every
 * fragment and keyed by type, so each type holds at most one venture.
 */
public class VentureActivity extends AppCompatActivity {

    // Saved Ventures of each user, by user id
    static Map<String, Map<VentureType, Venture>> usersVentures = new HashMap<>();
    // Saved Ventures for the current user
    Map<VentureType, Venture> activeVentures;

    protected ViewPager viewPager;
    private VenturePagerAdapter mAdapter;
    String savedUserId;
    ApplicationFLS application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venture_pager);

        viewPager = (ViewPager) findViewById(R.id.pagerVenture);
        mAdapter = new VenturePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mAdapter);
        // With three pages, a limit of 3 keeps every page's view in memory, so no grid is torn
        // down while paging.
        viewPager.setOffscreenPageLimit(3);

        savedUserId = getIntent().getStringExtra("savedUserId");
        application = (ApplicationFLS) getApplication();
        // The map is static, so entries outlive this activity being finished and reopened in the
        // same process; a user's first visit starts with an empty map.
        if (!usersVentures.containsKey(savedUserId)) {
            usersVentures.put(savedUserId, new HashMap<VentureType, Venture>());
        }
        // activeVentures is the same map object stored in usersVentures, so edits made through it
        // persist for the next visit without copying.
        activeVentures = usersVentures.get(savedUserId);
        // Loading merges into the user's map, which may still hold entries from an earlier visit.
        loadCurrentVentures();
    }

    @Override
    public void onBackPressed() {
        // Save before leaving, since day changes otherwise live only in the user's map.
        saveCurrentVentures();
        // Returns to TabActivity on its user page; finish() removes this activity so it is not
        // left behind it.
        Intent intent = new Intent(getApplicationContext(), TabActivity.class);
        intent.putExtra("selectedPage", "user");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The "ventures" value comes back as generic maps and lists, so it is round-tripped through
     * Gson JSON to get typed Venture objects. A null or empty result leaves the map untouched.
     */
    protected void loadCurrentVentures() {
        Document userDocument = application.getUserDocument(savedUserId);
        Object activeVenturesObject = userDocument.getProperties().get("ventures");

        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        final String jsonString = gson.toJson(activeVenturesObject, List.class);

        List<Venture> dbVentures = gson.fromJson(jsonString,
                (new TypeToken<List<Venture>>(){}).getType());
        if(dbVentures == null || dbVentures.isEmpty()) {
            return;
        }
        for (Venture dbVenture : dbVentures) {
            VentureType dbVentureType = dbVenture.getVentureType();
            Venture currentVenture =
                    activeVentures.get(dbVentureType);
            // A stored venture replaces the in-memory one when the type has no entry yet, or when
            // the in-memory one is unfinished and started strictly earlier. Example: memory
            // started 09:00 and is unfinished, stored started 10:00, so stored wins; had memory
            // been finished, or both started at 09:00, memory is kept.
            if(currentVenture == null || (
                            Common.convertStringToCalendar(currentVenture.getVentureStarted())
                                    .before(
                                            Common.convertStringToCalendar(
                                                    dbVenture.getVentureStarted()))
                            && currentVenture.getVentureFinished() == null)) {
                activeVentures.put(dbVentureType, dbVenture);
            }
        }
    }

    /**
     * Replaces the whole "ventures" list in the document with the current map values and stamps
     * updated_at. pushUserDataOnly runs only when the update did not throw; on a
     * CouchbaseLiteException the trace is printed and the map keeps its changes.
     */
    protected void saveCurrentVentures() {

        final Document userDocument = application.getUserDocument(savedUserId);
        final List<Venture> ventureList = new ArrayList<>();
        for (Venture venture : activeVentures.values()) {
            ventureList.add(venture);
        }

        try {
            userDocument.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("ventures", ventureList);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            application.pushUserDataOnly(savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    protected void switchToFragment(int fragmentIndex) {
        viewPager.setCurrentItem(fragmentIndex);
    }

    /**
     * Steps one page toward index 0, doing nothing on page 0 or any other index.
     */
    public void goLeft(View v)
    {
        int activeFragmentIndex = viewPager.getCurrentItem();
        switch(activeFragmentIndex) {
            case 1:
                switchToFragment(0);
                break;
            case 2:
                switchToFragment(1);
                break;
            default:
                break;
        }
    }

    /**
     * Steps one page forward, doing nothing on the last page, index 2.
     */
    public void goRight(View v)
    {
        int activeFragmentIndex = viewPager.getCurrentItem();

        switch(activeFragmentIndex) {
            case 0:
                switchToFragment(1);
                break;
            case 1:
                switchToFragment(2);
                break;
            default:
                break;
        }
    }

}
