/*
 * Abstract base for gamification detail screens shown in a view pager. Subclasses record the open
 * entity's id, image and name through the protected setters, and those values are read back by the
 * getters and by the invalid-cursor warning. Subclasses must also supply the noun key, the entity
 * kind and the header filler. Info page tabs are added to a pager adapter only for positive ids
 * that the info page repository lets the user view and open. List item clicks are forwarded
 * unchanged to Navigation.
 */
package com.allerio.android.activities.gamification;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.activities.base.GenieViewPagerActivity;
import com.allerio.android.adapters.base.GenieFragmentPagerAdapter;
import com.allerio.android.fragments.infopages.InfopageFragment;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.access.GameStore;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.repository.InfoPageRepository;

abstract class GamificationBaseDetailsScreen extends GenieViewPagerActivity implements AdapterView.OnItemClickListener{
	
	public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.NONE;
	public static final String ENTITY_KIND = "YOU FORGOT TO OVERRIDE";
	public static final GenieWidget ENTITY_WIDGET = GenieWidget.NONE; 
	public static final String ANALYTICS_WIDGET = "YOU FORGOT TO OVERRIDE";
	public static final String ANALYTICS_WIDGET_FAV = "YOU FORGOT TO OVERRIDE";
	/**
	 * Stays -1 until setEntityId runs, so an early invalid-cursor warning logs id=-1.
	 */
	private long mCurrentEntityId = -1;
	private String mCurrentEntityImage;
	private String mCurrentEntityName;

	private static final String PLACEHOLDER = "YOU FORGOT TO OVERRIDE";
	
	protected void addInfoPageFragment(final GenieFragmentPagerAdapter adapter, final long id){
		// Gets a title from the database cache, also passing the id as text, then delegates to the
		// three-argument overload.
		addInfoPageFragment(adapter, id, getDatabaseCache().getInfoPageName(id, String.valueOf(id)));
	}

	protected void addInfoPageFragment(final GenieFragmentPagerAdapter adapter, final long id, final String title){
		final InfoPageRepository repo = getProvider(InfoPageRepository.class);
		// Ids of zero or below are rejected before the permission check: id 0 adds nothing, while
		// id 42 is added only if the repository allows it.
		if (id > 0  && repo.hasPermissionToViewAndOpen(id)){
			adapter.add(InfopageFragment.newInstance(id), title);
		}
	}

	public long getEntityId() {
		return mCurrentEntityId;
	}

	protected String getEntityImage() {
		return mCurrentEntityImage;
	}
	
	public String getEntityName() {
		return mCurrentEntityName;
	}
	
	public abstract Noun.NounKey getEntityNounKey();
	
	public abstract String getEntityKind();
	

	
	protected abstract void populateHeader(View header);


	/**
	 * A cursor positioned before its first row still passes, because only null, zero rows, zero
	 * columns and after-last are rejected.
	 */
	protected boolean isCursorValid(Cursor theCursor) {
		if (theCursor == null 
				|| theCursor.getCount() < 1 
				|| theCursor.getColumnCount() < 1 
				|| theCursor.isAfterLast()) {
			
			Log.warn("^ ENTITY: Was asked to open invalid " + getEntityKind() + ". id=" + getEntityId());
			return false;
		}
		
		return true;
	}
	
	protected GameStore getGameStore() {
		return getDatabase().getUdm().getGameStore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Navigation.onEntityItemClick(this, parent, v, position, id);
	}

	protected void setEntityId(final long entityId) {
		mCurrentEntityId = entityId;
	}

	protected void setEntityImage(String entityImageURL) {
		mCurrentEntityImage = entityImageURL;
	}

	protected void setEntityName(final String entityName) {
		mCurrentEntityName = entityName;
	}

}
