/*
 * Hosts the main screen, a ViewPager of tabs linked to a TabLayout, and controls which page and
 * which physical or mental sub-page opens first. The launching intent supplies selectedTab and
 * selectedPage, stored in static fields that selectPage and selectPhysicalMental read. Selecting a
 * tab refreshes the statistics or user fragments when flags on ApplicationFLS ask for it, then
 * reapplies the sub-page choice. A Flurry session spans onStart to onStop, and back navigation is
 * blocked.
 */
package com.fenvilia.FLSSync.tabs;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.StatisticsFragment;
import com.fenvilia.FLSSync.tabs.statistics.mental.StatsMentalFragment;
import com.fenvilia.FLSSync.tabs.statistics.physical.StatsPhysicalFragment;
import com.fenvilia.FLSSync.tabs.training.TrainingFragment;
import com.fenvilia.FLSSync.tabs.user.UserFragment;

import java.util.List;

public class TabActivity extends AppCompatActivity {
	private ViewPager viewPager;
    /**
     * Public static, so the values outlive this instance and are replaced by each onCreate from
     * the new intent.
     */
    public static String selectedTab;
    public static String selectedPage;
    private TabLayout tabLayout;

	private TabsPagerAdapter mAdapter;

	@Override
    public void onStart() {
        super.onStart();
        FlurryAgent.init(getApplicationContext(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        Intent data = getIntent();
        selectedTab = data.getStringExtra("selectedTab");
        selectedPage = data.getStringExtra("selectedPage");

		viewPager = findViewById(R.id.pager);
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side retained, so the fragments searched through
        // getFragments are not destroyed when off screen.
        viewPager.setOffscreenPageLimit(3);

		tabLayout = findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Keeps the tab indicator in step when the user swipes pages rather than tapping tabs.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// Because this listener calls setCurrentItem itself, tapping a tab still moves the pager.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				ApplicationFLS application = (ApplicationFLS) getApplication();
                // Position 1 is the statistics page; its physical fragment reloads through
                // readStatisticsData and its mental one through fillData, and only when
                // updateStatistics is set.
                if (tab.getPosition() == 1 && application.updateStatistics) {
                    List<Fragment> viewFragments = getSupportFragmentManager().getFragments();
                    for (int i = 0; i < viewFragments.size(); i++) {
                        if (viewFragments.get(i) instanceof StatsPhysicalFragment) {
                            StatsPhysicalFragment fragment = (StatsPhysicalFragment) getSupportFragmentManager().getFragments().get(i);
                            fragment.readStatisticsData();
                        } else if (viewFragments.get(i) instanceof StatsMentalFragment) {
                            StatsMentalFragment fragment = (StatsMentalFragment) getSupportFragmentManager().getFragments().get(i);
                            fragment.fillData();
                        }
                    }
                } else if (tab.getPosition() == 2 && (application.updateAchievements || application.experiencePoints != null)) {
                    // Position 2 is the user page, refreshed when achievements changed or
                    // experience points are waiting.
                    List<Fragment> viewFragments = getSupportFragmentManager().getFragments();
                    for (int i = 0; i < viewFragments.size(); i++) {
                        if (viewFragments.get(i) instanceof UserFragment) {
                            UserFragment fragment = (UserFragment) getSupportFragmentManager().getFragments().get(i);
                            // The two updates are independent, so one flag can trigger one without
                            // the other.
                            if (application.updateAchievements)
                                fragment.updateAchievements();
                            if (application.experiencePoints != null)
                                fragment.setExperiencePoints(application.experiencePoints);
                        }
                    }
                }

				// Reapplied on every tab change so the training and statistics pagers show the
				// sub-page named by selectedTab.
				selectPhysicalMental();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

        // With no selectedPage extra the pager opens on page 0.
        if (selectedTab != null)
            selectPhysicalMental();
        if (selectedPage != null)
            selectPage();
        else
            viewPager.setCurrentItem(0);
	}

    /**
     * Maps "user" to page 2 and "statistics" to page 1, while any other value falls back to page
     * 0.
     */
    private void selectPage() {
        if (selectedPage.equals("user"))
            viewPager.setCurrentItem(2);
        else if (selectedPage.equals("statistics"))
            viewPager.setCurrentItem(1);
        else
            viewPager.setCurrentItem(0);
    }
	
	/**
	 * Left empty so the system back press does not close this screen.
	 */
	@Override
	public void onBackPressed() {
        // Back navigation is disabled on this screen
	}

    /**
     * Walks all attached fragments, and in each TrainingFragment or StatisticsFragment it turns
     * the inner pager to page 1 for "mental" or page 0 for "physical"; a null or other selectedTab
     * leaves them unchanged.
     */
    private void selectPhysicalMental() {
        List<Fragment> viewFragments = getSupportFragmentManager().getFragments();
        if (viewFragments != null)
            for (int i = 0; i < viewFragments.size(); i++) {
                if (viewFragments.get(i) instanceof TrainingFragment) {
                    TrainingFragment fragment = (TrainingFragment) viewFragments.get(i);
                    if (selectedTab != null && selectedTab.equals("mental"))
                        fragment.viewPager.setCurrentItem(1);
                    else if ((selectedTab != null && selectedTab.equals("physical")))
                        fragment.viewPager.setCurrentItem(0);
                } else if (viewFragments.get(i) instanceof StatisticsFragment) {
                    StatisticsFragment fragment = (StatisticsFragment) viewFragments.get(i);
                    if (selectedTab != null && selectedTab.equals("mental"))
                        fragment.viewPager.setCurrentItem(1);
                    else if ((selectedTab != null && selectedTab.equals("physical")))
                        fragment.viewPager.setCurrentItem(0);
                }
            }
    }

    @Override
    public void onResume() {
        // Repeated on resume so returning to the activity restores the chosen sub-page.
        selectPhysicalMental();
        super.onResume();
    }
}
