/*
 * Builds the ordered list of tabs for an exhibitor detail screen, adding each tab only when the
 * repository, database or app config says it has something to show. The constructor keeps the
 * exhibitor, repository and context, and takes the database from the activity data store. getTabs
 * then checks, in a fixed order, info, sessions, products, downloadables and activity stream, so
 * tab order follows that sequence. Titles come from string resources or from plural nouns in the
 * app config.
 */
package com.allerio.android.viewconfig;

import android.content.Context;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.viewconfig.base.ConfigElementType;
import com.allerio.android.viewconfig.base.TabbedViewConfiguration;
import com.allerio.android.viewconfig.base.ViewConfigurationElement;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.repository.ExhibitorRepository;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Exhibitor;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public class ExhibitorDetailViewConfiguration extends TabbedViewConfiguration{

	private final GenieConnectDatabase mDb;
	private Context mContext;
	private Exhibitor mExhibitor;
	private ExhibitorRepository mRepo;

	public ExhibitorDetailViewConfiguration(final Exhibitor exhibitor, final ExhibitorRepository repo, final AppConfig config, Context context) {
		super(config);
		mExhibitor = exhibitor;
		mContext = context;
		mRepo = repo;
		// The database is resolved once here and only used to count downloadables linked to the
		// exhibitor's products.
		mDb = GenieActivityStaticMethods.getDataStore(mContext).getDB();
	}
	
	@Override
	public List<ViewConfigurationElement> getTabs(){
		final ArrayList<ViewConfigurationElement> tabs = new ArrayList<ViewConfigurationElement>();
		
		// Locations are looked up unconditionally, while the description, contact and address
		// checks below run only when the earlier operands are false, because || short-circuits.
		final boolean hasLocations = mRepo.exhibitorHasLocations(mExhibitor.id);
		
		// only add the info tab if there is something to show in it
		if(hasLocations
				||
		   StringUtils.has(mExhibitor.fullDescription) 
		        ||
		   PersonContactUtils.hasContactDetails(mExhibitor) 
			 		||
			PersonContactUtils.hasAddressDetails(mExhibitor)){
			
			tabs.add(new ViewConfigurationElement(mContext.getString(R.string.exhibitor_info), ConfigElementType.Info, GenieEntity.EXHIBITOR));	
		}
		
		if(mRepo.hasRelatedSessions(mExhibitor.id)) {
			tabs.add(new ViewConfigurationElement(
					getConfig().getNoun(Noun.NounKey.SESSIONS, Noun.NounType.PLURAL), 
					ConfigElementType.EntityList, 
					GenieEntity.SESSION));
		}
		
		if(mRepo.hasRelatedEntities(mExhibitor.id, GenieEntity.PRODUCT)){
			// product related for exhibitor
			tabs.add(new ViewConfigurationElement(
					getConfig().getNoun(Noun.NounKey.PRODUCTS, Noun.NounType.PLURAL),
					ConfigElementType.EntityList,
					GenieEntity.PRODUCT));
		}
		
		if(mRepo.hasRelatedDownloadables(mExhibitor.id)){
			// The downloadables tab is a container whose children are entity lists told apart by
			// the integer tag: 100 for the exhibitor's own downloadables, always added, and 101
			// for its products' downloadables.
			final ViewConfigurationElement downloadablesTab = new ViewConfigurationElement(
					getConfig().getNoun(Noun.NounKey.DOWNLOADABLES, Noun.NounType.PLURAL),
					ConfigElementType.VerticalContainer, 
					GenieEntity.DOWNLOADABLE);
			downloadablesTab.addChildElement(new ViewConfigurationElement(
					getConfig().getNoun(Noun.NounKey.EXHIBITORS, Noun.NounType.PLURAL), 
					ConfigElementType.EntityList, 
					GenieEntity.DOWNLOADABLE, 
					Integer.valueOf(100)));
			
			// The cursor is opened only to read its row count, which is taken before the close so
			// no cursor is left open.
			final EasyCursor downloadables = mDb.getDownloadablesDb().getDownloadablesForExhibitorProducts(mExhibitor.id);
			final int downloadablesCount = downloadables.getCount();
			DbHelper.close(downloadables);
			
			// With zero product downloadables the container holds just the exhibitor child, e.g.
			// one child instead of two.
			if(downloadablesCount > 0) {
				downloadablesTab.addChildElement(new ViewConfigurationElement(
						getConfig().getNoun(Noun.NounKey.PRODUCTS, Noun.NounType.PLURAL), 
						ConfigElementType.EntityList, 
						GenieEntity.DOWNLOADABLE, Integer.valueOf(101)));
			}
			
			tabs.add(downloadablesTab);
		}
		
		// This tab depends on the exhibitor widget setting in the app config, not on the
		// exhibitor's data.
		if(getConfig().getWidgets().getExhibitors().showActivityStream()) {
			tabs.add(new ViewConfigurationElement(
					mContext.getString(R.string.activity_stream_tab_title), 
					ConfigElementType.ActivityStream, 
					GenieEntity.EXHIBITOR));
		}
		
		// The list can be empty when no check passes.
		return tabs;
	}
}
