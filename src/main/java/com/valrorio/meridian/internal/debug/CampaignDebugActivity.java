/*
 * Hosts a debug screen that first shows a campaign list and then, when a campaign is picked,
 * replaces it with that campaign's details. The editor key and the notifications flag come from
 * the launching Intent's extras and are passed on as fragment arguments. The details fragment is
 * pushed onto the back stack, so Back or the Up button returns to the list. Fragments report title
 * changes through onTitleChanged, which updates the action bar.
 */
package com.valrorio.meridian.internal.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;

public class CampaignDebugActivity extends AppCompatActivity implements CampaignListFragment.OnCampaignSelectedListener {
	
	public static final String EDITOR_KEY_EXTRA = "EDITOR_KEY_EXTRA";
	public static final String NOTIFICATIONS_ACTIVE_EXTRA = "NOTIFICATIONS_ACTIVE_EXTRA";
	
	public EditorKey editorKey;
	public boolean notificationsActive = false;

	@Override
	public void onCampaignSelected(String campaignId) {
		// The argument keys "CampaignId" and "EDITOR_KEY" must match the keys
		// CampaignDetailsFragment reads in onStart and onCreateView, or it treats the load as
		// failed.
		Fragment debugFragment = new CampaignDetailsFragment();
		Bundle args = new Bundle();
		args.putString("CampaignId", campaignId);
		args.putSerializable("EDITOR_KEY", editorKey);
		debugFragment.setArguments(args);

		// Adding to the back stack lets Back or Up pop the details and bring the list back.
		getSupportFragmentManager().beginTransaction()
				.addToBackStack(null)
				.replace(R.id.container, debugFragment)
				.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_campaign_debug_activity);
		if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		Intent intent = getIntent();
		editorKey = (EditorKey) intent.getSerializableExtra(EDITOR_KEY_EXTRA);
		notificationsActive= intent.getBooleanExtra(NOTIFICATIONS_ACTIVE_EXTRA, false);
		
		// The list is added only on first creation; after recreation the fragment manager restores
		// the fragments already there.
		if (savedInstanceState == null) {
			Fragment listFragment = new CampaignListFragment();
			Bundle args = new Bundle();
			args.putSerializable("EDITOR_KEY", editorKey);
			args.putBoolean("NOTIFICATIONS_ACTIVE", notificationsActive);
			listFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, listFragment)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up is handled as Back, which pops the details entry pushed in
				// onCampaignSelected.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onTitleChanged(String title) {
		if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
			getSupportActionBar().setTitle(title);
		}
	}
}
