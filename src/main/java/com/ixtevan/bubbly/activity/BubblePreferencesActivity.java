/*
 * Shows and edits the bubble settings held in the shared settings bean, such as swipe gestures and
 * their target apps, music controls, full-screen hiding, and the bubble's size, type and
 * transparency. onCreate binds the views and fills them from the bean through
 * loadActivityOnStartUp before it attaches any listener. After that, each row click either flips
 * its switch or opens a picker dialog or SelectAppsActivity. The handlers write the chosen value
 * straight into masterBean, and appearance changes also send a bubble-properties intent to the
 * service. Swipe-app picks come back through onActivityResult, which re-reads the bean, and
 * onPause is where the changes are saved.
 */
package com.ixtevan.bubbly.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.adapters.BubbleAdapter;
import com.ixtevan.bubbly.bean.BubbleTypeModelBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;

import java.util.ArrayList;

public class BubblePreferencesActivity extends ActionBarActivity
{

	/**
	 * Each setting row pairs a clickable layout with a switch. Clicking the row flips the switch
	 * according to the bean's current value, and the switch's own listener is what writes the
	 * bean.
	 */
	private RelativeLayout	musicControlsLayout;
	private SwitchCompat	musicToggle;

	/**
	 * Each shows the app name picked for its swipe, or Constants.NONE when that swipe has no app.
	 */
	private TextView	swipeUpAppTextView;
	private TextView	swipeDownAppTextView;
	private TextView	swipeSideAppTextView;

	private RelativeLayout	swipeupLayout;
	private RelativeLayout	swipeDownLayout;
	private RelativeLayout	swipeSideLayout;

	private RelativeLayout	enableSwipesLayout;
	private SwitchCompat	enableSwipes;

	/**
	 * Holds the swipe rows and is shown only while swipe gestures are on, both at startup and
	 * after toggling.
	 */
	private LinearLayout	allSwipesLayout;

	private RelativeLayout	bubbleSizeLayout;
	private RelativeLayout	bubbleTypeLayout;
	private RelativeLayout	bubbleTransparencyLayout;

	private TextView		bubbleSizeTextView;
	private TextView		bubbleTypeTextView;
	private TextView		bubbleTransparencyTextView;

	/**
	 * Both adapters are rebuilt each time a dialog opens, and bubbleTypeAdapter also receives the
	 * transparency dialog's adapter.
	 */
	private ArrayAdapter<CharSequence>	bubbleSizeAdapter;
	private ArrayAdapter<BubbleAdapter>		bubbleTypeAdapter;

	/**
	 * Taken from memory once in onCreate, and every handler edits this object in place; the save
	 * call runs only in onPause.
	 */
	private MasterSettingsBean		masterBean;
	private InMemoryContainer	memory;
	/**
	 * Same object as this; it is kept so the anonymous listeners, where this means the listener,
	 * can pass the activity.
	 */
	private Context				context;
	/**
	 * Shared by every row that opens SelectAppsActivity, so each click overwrites it with a new
	 * intent.
	 */
	private Intent				intent;

	private RelativeLayout	hideBubbleOnFullScreenLayout;
	private SwitchCompat	hideOnFullScreenApps;

	private RelativeLayout	hideBubbleLayout;

	/**
	 * Bubble size display names, indexed 0 large, 1 medium, 2 small, 3 atom, matching both the
	 * size dialog positions and bubbleSizeTextSelector. The type and transparency dialogs declare
	 * locals with the same name that hide this field.
	 */
	private String[] nameArray;

	private SettingsManager settings;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		memory = InMemoryContainer.getInstance(context);
		masterBean = memory.getMasterSettings();
		settings = SettingsManager.getInstance(context);
		setContentView(R.layout.bubble_preferences);
		// Shows the Up arrow; onOptionsItemSelected finishes the screen for any item, this one
		// included.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		musicControlsLayout = (RelativeLayout) findViewById(R.id.music_controls_layout);

		musicToggle = (SwitchCompat) findViewById(R.id.music_controls_toggle);

		swipeUpAppTextView = (TextView) findViewById(R.id.swipeup_textview2);
		swipeDownAppTextView = (TextView) findViewById(R.id.swipedown_textview2);
		swipeSideAppTextView = (TextView) findViewById(R.id.swipeside_textview2);

		swipeupLayout = (RelativeLayout) findViewById(R.id.swipeup_rel_layout);
		swipeDownLayout = (RelativeLayout) findViewById(R.id.swipedown_rel_layout);
		swipeSideLayout = (RelativeLayout) findViewById(R.id.swipeside_rel_layout);

		enableSwipesLayout = (RelativeLayout) findViewById(R.id.enable_swipe_layout);
		enableSwipes = (SwitchCompat) findViewById(R.id.enable_swipe_toggle_button);

		allSwipesLayout = (LinearLayout) findViewById(R.id.all_swipe_layouts);

		hideBubbleOnFullScreenLayout = (RelativeLayout) findViewById(R.id.hide_bubble_onfullscreen_layout);
		hideOnFullScreenApps = (SwitchCompat) findViewById(R.id.hide_on_fullscreen_toggle_button);

		bubbleSizeLayout = (RelativeLayout) findViewById(R.id.bubble_size_layout);
		bubbleTypeLayout = (RelativeLayout) findViewById(R.id.bubble_type_controls_layout);
		bubbleTransparencyLayout = (RelativeLayout) findViewById(R.id.bubble_transparency_layout);

		bubbleSizeTextView = (TextView) findViewById(R.id.bubblesize_textview2);
		// Must be loaded before loadActivityOnStartUp, which indexes it through
		// bubbleSizeTextSelector.
		nameArray = getResources().getStringArray(R.array.bubble_size);
		bubbleTypeTextView = (TextView) findViewById(R.id.bubbletype_textview2);
		bubbleTransparencyTextView = (TextView) findViewById(R.id.bubble_transparency_textview2);

		// Runs before any listener is attached, so its setChecked calls only set switch state,
		// without writing the bean or sending tracker events.
		loadActivityOnStartUp();

		enableSwipesLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The bean, not the switch, decides the new state, and the two agree because the
				// switch listener writes every change back. setChecked calls onCheckedChanged only
				// when the state actually changes.
				if (masterBean.isSwipeGesturesOn())
					enableSwipes.setChecked(false);
				else
					enableSwipes.setChecked(true);
			}
		});

		enableSwipes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Turning swipes on shows the rows and reloads all three app names from the bean,
				// since they may have changed while the rows were hidden.
				if (isChecked)
				{
					allSwipesLayout.setVisibility(View.VISIBLE);
					loadSwipeUpAppText();
					loadSwipeDownAppText();
					loadSwipeSideAppText();
				}
				else
				{
					allSwipesLayout.setVisibility(View.GONE);
				}
				// Written in both branches; unlike the music and full-screen switches, this one
				// sends no tracker event.
				masterBean.setSwipeGesturesOn(isChecked);
			}
		});

		swipeupLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The picker opens only while gestures are on. The request code goes into the
				// extra so the picker knows which swipe it sets, and into startActivityForResult
				// so onActivityResult knows which label to refresh.
				if (masterBean.isSwipeGesturesOn())
				{
					intent = new Intent(context, SelectAppsActivity.class);
					intent.putExtra(Constants.REQUEST_CODE, Constants.SWIPE_UP_REQUEST);
					startActivityForResult(intent, Constants.SWIPE_UP_REQUEST);
				}

			}
		});

		swipeDownLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same pattern as swipe up, using the swipe-down request code for both the extra
				// and the result.
				if (masterBean.isSwipeGesturesOn())
				{
					intent = new Intent(context, SelectAppsActivity.class);
					intent.putExtra(Constants.REQUEST_CODE, Constants.SWIPE_DOWN_REQUEST);
					startActivityForResult(intent, Constants.SWIPE_DOWN_REQUEST);
				}
			}
		});

		swipeSideLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same pattern as swipe up, using the swipe-side request code.
				if (masterBean.isSwipeGesturesOn())
				{
					intent = new Intent(context, SelectAppsActivity.class);
					intent.putExtra(Constants.REQUEST_CODE, Constants.SWIPE_SIDE_REQUEST);
					startActivityForResult(intent, Constants.SWIPE_SIDE_REQUEST);
				}
			}
		});

		hideBubbleLayout = (RelativeLayout) findViewById(R.id.hide_bubble_layout);

		// The row is hidden on post-Lollipop devices when settings report the usage-access API as
		// unavailable, and shown in every other case.
		if (ActionUtil.getInstance().isPostLollipop() && !settings.isUsageAccessApiAvailable())
			hideBubbleLayout.setVisibility(View.GONE);
		else
			hideBubbleLayout.setVisibility(View.VISIBLE);

		hideBubbleLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With usage-stats permission, the picker opens with HIDE_APPS_REQUEST through
				// plain startActivity, since no label here depends on its result. Without
				// permission, a dialog offers to open the access settings instead.
				if (CommonUtil.isUsageStatsPermissionGranted(context))
				{
					intent = new Intent(context, SelectAppsActivity.class);
					intent.putExtra(Constants.REQUEST_CODE, Constants.HIDE_APPS_REQUEST);
					startActivity(intent);
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Grant Usage Access");
					builder.setMessage("Grant app usage access for Bubbly to hide bubble over preferred apps.");
					builder.setNegativeButton("Go Back", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							dialogInterface.dismiss();
						}
					});

					builder.setPositiveButton("Grant", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// Only opens the settings screen, and permission is checked again on
							// the next click of the row.
							ActionUtil.getInstance().openAppAccessSettings(context);
						}
					});
					builder.setInverseBackgroundForced(true);
					builder.show();
				}
			}
		});

		musicControlsLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Same toggle pattern as the swipe row: the bean's value picks the opposite state,
				// and the switch listener stores it.
				if (masterBean.isMusicControlsOn())
					musicToggle.setChecked(false);
				else
					musicToggle.setChecked(true);
			}
		});

		musicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Stores the choice, then logs it under the label Music Controls with the value
				// "true" or "false".
				masterBean.setMusicControlsOn(isChecked);
				CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_APP_SETTINGS, "Music Controls", String.valueOf(isChecked));
			}
		});

		hideOnFullScreenApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Stores the choice first, then logs it with String.valueOf of the new state.
				masterBean.setHideOnFullScreenEnabled(isChecked);
				CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_APP_SETTINGS, "Hide on Fullscreen", String.valueOf(isChecked));
			}
		});

		hideBubbleOnFullScreenLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Clicking the row flips the switch from the bean's value, and the listener above
				// then writes and logs it.
				if (masterBean.isHideOnFullScreenEnabled())
					hideOnFullScreenApps.setChecked(false);
				else
					hideOnFullScreenApps.setChecked(true);

			}
		});

		bubbleSizeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final AlertDialog sizeBoxBuilder;

				// A fresh dialog and list are built on every click, so the adapter always reflects
				// the current size names.
				sizeBoxBuilder = new AlertDialog.Builder(context).create();

				final ListView list = new ListView(context);

				list.setDivider(new ColorDrawable(context.getResources().getColor(R.color.theme_gray)));
				// The divider is one density-independent pixel, converted to pixels for this
				// screen.
				list.setDividerHeight((int) CommonUtil.convertDpToPixel(1, context));
				bubbleSizeAdapter = new BubbleAdapter(context, R.layout.bubble_size_single_dialog_element, nameArray);

				list.setAdapter(bubbleSizeAdapter);
				sizeBoxBuilder.setView(list);
				sizeBoxBuilder.show();
				sizeBoxBuilder.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						String bubbleSize = null;
						// Position maps to size as 0 large, 1 medium, 2 small, 3 atom. For
						// example, tapping position 3 stores BUBBLE_ATOM and shows nameArray[3].
						// Any other position leaves the size unchanged and sends a null tracker
						// label.
						switch (position)
						{
						
							case 0:
								masterBean.setBubbleSize(Constants.BUBBLE_LARGE);
								bubbleSize = "large";
								break;
							case 1:
								masterBean.setBubbleSize(Constants.BUBBLE_MEDIUM);
								bubbleSize = "medium";
								break;
							case 2:
								masterBean.setBubbleSize(Constants.BUBBLE_SMALL);
								bubbleSize = "small";
								break;
							case 3:
								masterBean.setBubbleSize(Constants.BUBBLE_ATOM);
								bubbleSize = "atom";
								break;
						}

						// The label is taken from the tapped position rather than re-derived from
						// the bean through bubbleSizeTextSelector.
						bubbleSizeTextView.setText(nameArray[position]);
						// ask the service to redraw the bubble with the new appearance
						startService(CommonUtil.getProxyIntent(context, Constants.ACTION_BUBBLE_PROPS));
						CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_APP_SETTINGS, "Bubble size", bubbleSize);
						sizeBoxBuilder.dismiss();
					}
				});
			}
		});

		bubbleTypeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final AlertDialog typeBoxBuilder;

				// These locals hide the size-name field. The two arrays are parallel, with entry i
				// of the resource array naming the icon for type i.
				final String[] nameArray = getResources().getStringArray(R.array.bubble_type);
				final String[] nameResourceArray = getResources().getStringArray(R.array.bubble_type_resources);

				typeBoxBuilder = new AlertDialog.Builder(context).create();

				final ListView list = new ListView(context);

				list.setDivider(new ColorDrawable(context.getResources().getColor(R.color.theme_gray)));
				list.setDividerHeight((int) CommonUtil.convertDpToPixel(1, context));
				// The list holds one model per type name, each with its resolved icon id.
				bubbleTypeAdapter = new BubbleAdapter(context, R.layout.bubble_type_single_spinner_element, populateBubbleTypeList(nameArray, nameResourceArray));

				list.setAdapter(bubbleTypeAdapter);
				typeBoxBuilder.setView(list);
				typeBoxBuilder.show();
				typeBoxBuilder.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Stores both the display name and the resource name at the tapped index,
						// and the label then reads the name back from the bean.
						masterBean.setBubbleType(nameArray[position]);
						masterBean.setBubbleTypeResource(nameResourceArray[position]);
						typeBoxBuilder.dismiss();
						bubbleTypeTextView.setText(masterBean.getBubbleType());
						// Sends the same bubble-properties request as the size dialog, so the new
						// type reaches the service.
						startService(CommonUtil.getProxyIntent(context, Constants.ACTION_BUBBLE_PROPS));
						CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_APP_SETTINGS, "Bubble Type", masterBean.getBubbleType());
					}
				});
			}
		});

		bubbleTransparencyLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				final AlertDialog transBoxBuilder;

				// This local hides the size-name field, and its positions 0 to 3 map to solid,
				// translucent, frost and glass below.
				final String[] nameArray = getResources().getStringArray(R.array.bubble_transparency_levels);

				transBoxBuilder = new AlertDialog.Builder(context).create();

				final ListView list = new ListView(context);

				list.setDivider(new ColorDrawable(context.getResources().getColor(R.color.theme_gray)));
				list.setDividerHeight((int) CommonUtil.convertDpToPixel(1, context));
				// Reuses the bubbleTypeAdapter field for this dialog's adapter.
				bubbleTypeAdapter = new BubbleAdapter(context, R.layout.bubble_transparency_single_spinner_element, nameArray);

				list.setAdapter(bubbleTypeAdapter);
				transBoxBuilder.setView(list);
				transBoxBuilder.show();
				transBoxBuilder.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						String bubbleTransparency = null;
						
						// Positions map to alpha values as 0->1.0, 1->0.7, 2->0.5, 3->0.3.
						// bubbleTransparencyTextSelector compares against these exact values.
						switch (position)
						{
							case 0:
								masterBean.setBubbleTransparency(Constants.BUBBLE_TRANSPARENCY_SOLID);
								bubbleTransparency = "solid";
								break;
							case 1:
								masterBean.setBubbleTransparency(Constants.BUBBLE_TRANSPARENCY_TRANSLUCENT);
								bubbleTransparency = "translucent";
								break;
							case 2:
								masterBean.setBubbleTransparency(Constants.BUBBLE_TRANSPARENCY_FROST);
								bubbleTransparency = "frost";
								break;
							case 3:
								masterBean.setBubbleTransparency(Constants.BUBBLE_TRANSPARENCY_GLASS);
								bubbleTransparency = "glass";
								break;
						}
						
						bubbleTransparencyTextView.setText(nameArray[position]);
						startService(CommonUtil.getProxyIntent(context, Constants.ACTION_BUBBLE_PROPS));
						CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_APP_SETTINGS, "Bubble Transparency", bubbleTransparency);
						transBoxBuilder.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Pushes each bean value into its control. The swipe rows and their app names load only when
	 * gestures are on.
	 */
	private void loadActivityOnStartUp()
	{
		enableSwipes.setChecked(masterBean.isSwipeGesturesOn());

		if (masterBean.isSwipeGesturesOn())
		{
			allSwipesLayout.setVisibility(View.VISIBLE);
			loadSwipeUpAppText();
			loadSwipeDownAppText();
			loadSwipeSideAppText();
		}
		else
			allSwipesLayout.setVisibility(View.GONE);

		bubbleSizeTextSelector();
		bubbleTransparencyTextSelector();
		bubbleTypeTextView.setText(masterBean.getBubbleType());
		musicToggle.setChecked(masterBean.isMusicControlsOn());
		hideOnFullScreenApps.setChecked(masterBean.isHideOnFullScreenEnabled());
	}

	/**
	 * Maps the stored size constant back to its nameArray index, 0 for large through 3 for atom. A
	 * value matching no case leaves the text as it was.
	 */
	public void bubbleSizeTextSelector()
	{
		switch (masterBean.getBubbleSize())
		{
			case Constants.BUBBLE_LARGE:
				bubbleSizeTextView.setText(nameArray[0]);
				break;

			case Constants.BUBBLE_MEDIUM:
				bubbleSizeTextView.setText(nameArray[1]);
				break;

			case Constants.BUBBLE_SMALL:
				bubbleSizeTextView.setText(nameArray[2]);
				break;

			case Constants.BUBBLE_ATOM:
				bubbleSizeTextView.setText(nameArray[3]);
				break;
		}
	}

	/**
	 * Exact float equality works here because the stored value is always one of the same constants
	 * set in the transparency dialog. Any other value, including 0.3, is shown as "Glass".
	 */
	public void bubbleTransparencyTextSelector()
	{
		float value = masterBean.getBubbleTransparency();

		if (value == Constants.BUBBLE_TRANSPARENCY_SOLID)
			bubbleTransparencyTextView.setText("Solid");
		else if (value == Constants.BUBBLE_TRANSPARENCY_TRANSLUCENT)
			bubbleTransparencyTextView.setText("Translucent");
		else if (value == Constants.BUBBLE_TRANSPARENCY_FROST)
			bubbleTransparencyTextView.setText("Frost");
		else
			bubbleTransparencyTextView.setText("Glass");
	}

	/**
	 * The matching label is re-read from masterBean whatever resultCode says, and data is not
	 * read. Other codes, such as the hide-apps picker started without a result, match no case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case Constants.SWIPE_UP_REQUEST:
				loadSwipeUpAppText();
				break;

			case Constants.SWIPE_DOWN_REQUEST:
				loadSwipeDownAppText();
				break;

			case Constants.SWIPE_SIDE_REQUEST:
				loadSwipeSideAppText();
				break;
		}
	}

	/**
	 * Looks up the stored key in memory's app data and shows that entry's app name, or
	 * Constants.NONE when the key is null.
	 */
	private void loadSwipeUpAppText()
	{
		if (masterBean.getSwipeUpApp() != null)
			swipeUpAppTextView.setText(memory.getAppdata().get(masterBean.getSwipeUpApp()).getAppName());
		else
			swipeUpAppTextView.setText(Constants.NONE);
	}

	/**
	 * Same lookup as swipe up, keyed by the bean's swipe-down app.
	 */
	private void loadSwipeDownAppText()
	{
		if (masterBean.getSwipeDownApp() != null)
			swipeDownAppTextView.setText(memory.getAppdata().get(masterBean.getSwipeDownApp()).getAppName());
		else
			swipeDownAppTextView.setText(Constants.NONE);
	}

	/**
	 * Same lookup as swipe up, keyed by the bean's swipe-side app.
	 */
	private void loadSwipeSideAppText()
	{
		if (masterBean.getSwipeSideApp() != null)
			swipeSideAppTextView.setText(memory.getAppdata().get(masterBean.getSwipeSideApp()).getAppName());
		else
			swipeSideAppTextView.setText(Constants.NONE);
	}

	/**
	 * Builds one model per type name, pairing name i with the icon from resource name i.
	 * nameResourceArray must be at least as long as nameArray, and empty arrays give an empty
	 * list.
	 */
	private ArrayList<BubbleTypeModelBean> populateBubbleTypeList(String[] nameArray, String[] nameResourceArray)
	{
		ArrayList<BubbleTypeModelBean> list = new ArrayList<BubbleTypeModelBean>();

		for (int i = 0; i < nameArray.length; i++)
		{
			BubbleTypeModelBean modelBean = new BubbleTypeModelBean();

			modelBean.setBubbleName(nameArray[i]);

			// CommonUtil resolves the resource name to an image id using the Constants.DRAWABLE
			// type.
			modelBean.setImageId(CommonUtil.getBubbleTypeIconResource(context, nameResourceArray[i], Constants.DRAWABLE));

			list.add(modelBean);
		}

		return list;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item, the Up arrow included, closes the screen, and onPause then runs the
		// save.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Changes made on this screen are written to the database only here, so leaving the screen
		// by any route triggers the save; the swipe apps are rebuilt so the bubble has them now.
		memory.updateSwipeApps();
		memory.savetoDb();
	}
}
