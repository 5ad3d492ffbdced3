/*
 * Hosts a four-tab bottom navigation that swaps fragments into one container and sends users with
 * an empty stored token to the sign-up screen for every tab but the first and for every toolbar
 * button. On create, with a token, it checks the subscription and may leave for the expired
 * screen. It then wires the tabs and toolbar, shows tab 0, and reads launch extras to open a
 * player, a series or season detail, or the live screen. Each resume refreshes the shared live
 * flag that makes tab 1 open the live screen, and the ShowToolbarIcons callbacks switch the
 * toolbar between back and menu/search.
 */
package com.callavio.premiereapp.Views;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.callavio.premiereapp.Interfaces.ShowToolbarIcons;
import com.callavio.premiereapp.Models.Episode;
import com.callavio.premiereapp.Models.LiveSession;
import com.callavio.premiereapp.Models.PlayerData;
import com.callavio.premiereapp.Models.Response.CheckSubscriptionResponse;
import com.callavio.premiereapp.Models.Response.LiveSessionResponse;
import com.callavio.premiereapp.R;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.GlobalFunctions;
import com.callavio.premiereapp.Utils.GlobalVariables;
import com.callavio.premiereapp.Utils.SingleClickListener;
import com.callavio.premiereapp.Views.CategoryFragment.CategoryFragment;
import com.callavio.premiereapp.Views.HomeDetailFragment.HomeDetailFragment;
import com.callavio.premiereapp.Views.HomeFragment.HomeFragment;
import com.callavio.premiereapp.Views.ListFragment.ListViewFragment;
import com.callavio.premiereapp.Views.SearchFragment.SearchFragment;
import com.callavio.premiereapp.Views.SettingsFragment.AccountFragment;
import com.callavio.premiereapp.Views.SettingsFragment.ChangeDisplayNameFragment;
import com.callavio.premiereapp.Views.SettingsFragment.ChangeEmailFragment;
import com.callavio.premiereapp.Views.SettingsFragment.ChangeNumberFragment;
import com.callavio.premiereapp.Views.SettingsFragment.ChangePasswordFragment;
import com.callavio.premiereapp.Views.SettingsFragment.NavigationFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeActivity extends BaseActivity implements ShowToolbarIcons {

	/**
	 * Created once in initView and reused, so each tab switch puts the same instance back into the
	 * container.
	 */
	Fragment homeFragment, myListFragment, categoryFragment, homeDetailFragment;

	Toolbar toolbar;
	TabLayout navigation;
	LinearLayout toolbar_menu, toolbar_back, toolbar_search;

	private TabLayout.OnTabSelectedListener mTabClickListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Only tab 0 is reachable without a token; reselecting tab 0 runs this listener again
			// with position 0, which passes the check.
			if (tab.getPosition() != 0 && AppPreferenceManager.getToken().isEmpty()) {
				setForceSelectHome();
				goToSignUp();
				return;
			}
			selectedTabByIndex(tab.getPosition());
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			// Resets the tint of the tab being left to white.
			unSelectedTabByIndex(tab.getPosition());
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// The subscription check is asynchronous, so the view is set up while it runs.
		if (!AppPreferenceManager.getToken().isEmpty()) {
			checkSubscription();
		}
		initView();
	}

	/**
	 * Every toolbar button, back included, leads to sign-up while the token is empty.
	 */
	SingleClickListener clickListener = new SingleClickListener ( ){
		@Override
		public void performClick ( View v){
			if (AppPreferenceManager.getToken().isEmpty()) {
				goToSignUp();
				return;
			}

			FragmentManager fragmentManager = getSupportFragmentManager ( );
			switch (v.getId ( )) {
				case R.id.toolbar_back:
					// Tab switches are also put on the back stack, so this can return to the
					// previous tab's fragment.
					fragmentManager.popBackStack ( );
					break;
				case R.id.toolbar_menu:
					GlobalFunctions.replacenaviaddFragment (HomeActivity.this, R.id.container, new NavigationFragment ( ), "NavigationFragment");
					break;
				case R.id.toolbar_search:
					GlobalFunctions.replaceaddFragment (HomeActivity.this, R.id.container, new SearchFragment ( ), "SearchFragment");
					break;
				default:
					break;
			}
		}
	};


	/**
	 * On a response without error, the status is stored even when it is "expired", in which case
	 * the expired screen is started and this activity finished; onFail leaves the stored status
	 * unchanged.
	 */
	private void checkSubscription() {
		ApiUtils.checkSubscription (HomeActivity.this, new Notify ( ) {
			@Override
			public void onSuccess(boolean result, Object data) {
				CheckSubscriptionResponse mSubscribeData = (CheckSubscriptionResponse) data;
				if (!mSubscribeData.error) {
					if (mSubscribeData.data.status.equals ("expired")) {
						Intent intent = new Intent (HomeActivity.this, SubscriptionExpiredActivity.class);
						startActivity (intent);
						finish ( );
					}
					AppPreferenceManager.setSubscribeStatus (mSubscribeData.data.status);
				}
			}

			@Override
			public void onFail() {
			}
		});
	}

	/**
	 * The live flag becomes true only for a response without error whose data has a non-null
	 * session_id; an error, missing data or a failed call all set it false.
	 */
	private void checkLive() {
		ApiUtils.checkLive (this, new Notify ( ) {
			@Override
			public void onSuccess(boolean result, Object data) {
				LiveSessionResponse liveResponse = (LiveSessionResponse) data;
				if (liveResponse.error) {
					setLiveNow (false);
				} else {
					LiveSession liveData = liveResponse.data;
					if (liveData != null && liveData.session_id != null) {
						setLiveNow (true);
					} else {
						setLiveNow (false);
					}
				}
			}

			@Override
			public void onFail() {
				setLiveNow (false);
			}
		});
	}

	/**
	 * Fragments must exist before selectedTabByIndex(0) shows homeFragment, and launch extras are
	 * parsed last so their screen replaces home in the container.
	 */
	private void initView() {
		ImageView bubbleImage = findViewById (R.id.GifImageView);
		Glide.with (this).load (R.drawable.bg_bubble_dark).into (bubbleImage);

		homeFragment = new HomeFragment ( );
		homeDetailFragment = new HomeDetailFragment ( );
		categoryFragment = new CategoryFragment ( );
		myListFragment = new ListViewFragment ( );

		toolbar = findViewById (R.id.toolbar);

		navigation = findViewById (R.id.navigation);
		navigation.addOnTabSelectedListener (mTabClickListener);

		toolbar_menu = findViewById (R.id.toolbar_menu);
		toolbar_back = findViewById (R.id.toolbar_back);
		// The search button is looked up inside the toolbar rather than the whole layout.
		toolbar_search = toolbar.findViewById (R.id.toolbar_search);

		toolbar_menu.setOnClickListener (clickListener);
		toolbar_back.setOnClickListener (clickListener);
		toolbar_search.setOnClickListener (clickListener);

		// Shows and tints the home tab directly instead of waiting for the listener.
		selectedTabByIndex (0);

		Bundle bundle = getIntent ( ).getExtras ( );
		if (bundle != null) {
			parseValue (bundle);
		}
	}

	/**
	 * Tints the icon, then shows the fragment for that position; an index with no tab does
	 * nothing. Tab 1 also starts the live screen on top of the detail fragment when the live flag
	 * is set.
	 */
	private void selectedTabByIndex(int index) {
		TabLayout.Tab tab = navigation.getTabAt (index);
		if (tab == null) {
			return;
		}
		Drawable icon = tab.getIcon ( );
		if (icon != null) {
			icon.setColorFilter (
					new PorterDuffColorFilter (getResources ( ).getColor (R.color.logintextcolor), PorterDuff.Mode.SRC_IN));
		}

		switch (tab.getPosition ( )) {
			case 0:
				showBottomTabFragment (homeFragment);
				break;
			case 1:
				showBottomTabFragment (homeDetailFragment);
				if (GlobalVariables.LIVE_NOW) {
					goToLiveActivity ( );
				}
				break;
			case 2:
				showBottomTabFragment (categoryFragment);
				break;
			case 3:
				showBottomTabFragment (myListFragment);
				break;
			default:
				break;
		}
	}

	/**
	 * Undoes the highlight from selectedTabByIndex by tinting the icon white.
	 */
	private void unSelectedTabByIndex(int index) {
		TabLayout.Tab tab = navigation.getTabAt (index);
		if (tab == null) {
			return;
		}

		Drawable icon = tab.getIcon ( );
		PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter (getResources ( ).getColor (R.color.colorWhite),
		                                                                         PorterDuff.Mode.SRC_IN);
		if (icon != null) {
			icon.setColorFilter (porterDuffColorFilter);
		}
	}

	/**
	 * Writes the shared flag that selectedTabByIndex reads for tab 1.
	 */
	private void setLiveNow(boolean isLive) {
		GlobalVariables.LIVE_NOW = isLive;
	}

	/**
	 * Shows home directly, then selects tab 0 so the TabLayout's own selection matches; selecting
	 * it fires the listener, which shows home once more.
	 */
	private void setForceSelectHome() {
		selectedTabByIndex (0);
		TabLayout.Tab tab = navigation.getTabAt (0);
		if (tab != null) {
			tab.select ( );
		}
	}

	/**
	 * Replaces whatever is in the container and adds the change to the back stack without a name.
	 */
	private void showBottomTabFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager ( ).beginTransaction ( );
		fragmentTransaction.replace (R.id.container, fragment);
		fragmentTransaction.setTransition (FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack (null);
		fragmentTransaction.commit ( );
	}


	/**
	 * Ignored without a token. An "episode" extra opens the player, "series" and "season" open a
	 * new detail fragment with slug (and season) arguments defaulting to "", and "live" opens the
	 * live screen; any other or missing type does nothing.
	 */
	private void parseValue(Bundle bundle) {
		if (AppPreferenceManager.getToken ( ).isEmpty ( )) {
			return;
		}
		String type = bundle.getString ("type");
		if (Objects.equals (type, "episode")) {
			Intent intent = new Intent (HomeActivity.this, VideoPlayerActivity.class);
			Episode episode = new Episode ( );
			episode.name = bundle.getString ("name");
			episode.slug = bundle.getString ("slug");
			episode.series_name = bundle.getString ("series_name");
			episode.cc_file = bundle.getString ("cc_file");
			episode.srt_file = bundle.getString ("srt_file");
			episode.video = bundle.getString ("video");
			// The time is set to "0" here instead of being read from the extras.
			episode.time = "0";

			String seriesSlug = bundle.getString ("series_slug");
			List<Episode> episodeList = new ArrayList<> ( );
			// A one-element list, so index 0 passed to PlayerData refers to this episode.
			episodeList.add (episode);
			// make player data
			PlayerData data = new PlayerData (0, episode, episodeList, seriesSlug);
			intent.putExtra ("playerData", data);
			startActivity (intent);
		} else if (Objects.equals (type, "series")) {
			String slug = bundle.getString ("slug", "");
			Fragment fragment = new HomeDetailFragment ( );
			Bundle args = new Bundle ( );
			args.putString ("slug", slug);
			fragment.setArguments (args);
			GlobalFunctions.replaceaddFragment (HomeActivity.this, R.id.container, fragment, "HomeDetailFragment");
			// Switches the toolbar to the back button so the detail fragment can be popped.
			showBack ( );
		} else if (Objects.equals (type, "season")) {
			String slug = bundle.getString ("slug", "");
			String season = bundle.getString ("season_name", "");
			Fragment fragment = new HomeDetailFragment ( );
			Bundle args = new Bundle ( );
			args.putString ("slug", slug);
			args.putString ("season", season);
			fragment.setArguments (args);
			GlobalFunctions.replaceaddFragment (HomeActivity.this, R.id.container, fragment, "HomeDetailFragment");
			showBack ( );
		} else if (Objects.equals (type, "live")) {
			// The flag is set before launch, so tab 1 also opens the live screen until the next
			// checkLive.
			setLiveNow (true);
			goToLiveActivity ( );
		}
	}

	private void goToSignUp() {
		Intent intent = new Intent (HomeActivity.this, SignupActivity.class);
		startActivity (intent);
	}

	/**
	 * Request code 100 is the one matched in onActivityResult.
	 */
	private void goToLiveActivity() {
		Intent liveVideoIntent = new Intent (HomeActivity.this, LiveVideoActivity.class);
		startActivityForResult (liveVideoIntent, 100);
	}

	@Override
	public void onResume() {
		super.onResume ( );
		// Rechecked on each resume because the live state can change while the screen is away;
		// without a token, home is forced so another tab cannot stay selected.
		if (!AppPreferenceManager.getToken ( ).isEmpty ( )) {
			checkLive ( );
		} else {
			setForceSelectHome ( );
		}
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager ( ).findFragmentById (R.id.container);
		// Settings and search fragments use normal back handling (popping the stack); for any
		// other fragment, including tab and detail fragments, back closes the activity.
		if (current instanceof NavigationFragment || current instanceof AccountFragment
				|| current instanceof ChangeEmailFragment || current instanceof ChangePasswordFragment
				|| current instanceof ChangeNumberFragment || current instanceof ChangeDisplayNameFragment || current instanceof SearchFragment) {
			super.onBackPressed ( );
		} else {
			finish ( );
		}
	}

	@Override
	public void showBack() {
		// Back visible, menu and search hidden; showSetting sets the reverse.
		toolbar_back.setVisibility (View.VISIBLE);
		toolbar_menu.setVisibility (View.GONE);
		toolbar_search.setVisibility (View.GONE);
	}

	@Override
	public void showSetting() {
		toolbar_back.setVisibility (View.GONE);
		toolbar_menu.setVisibility (View.VISIBLE);
		toolbar_search.setVisibility (View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// returning from the live screen
		if (requestCode == 100 && resultCode == 101) {
			// The Handler uses this thread's looper; after 100 ms the live flag is refreshed and
			// home reselected, only for result 101 from request 100.
			new Handler ( ).postDelayed (new Runnable ( ) {
				@Override
				public void run() {
					checkLive ( );
					setForceSelectHome ( );
				}
			}, 100);
		}
		super.onActivityResult (requestCode, resultCode, data);
	}
}
