/*
 * Downloads a set of entity types into a working folder with a pool of worker threads, then
 * replaces their database rows with the downloaded data. initialiseDatabase runs the sequence: it
 * clears the folder and lets the strategy manager split the entities into work items. Five
 * EntityDownloader workers then pull items until the manager returns null. If no error status was
 * recorded, each entity's table is emptied, each JSON file is streamed into the database, and the
 * folder is cleared again. Workers share mStatus, which keeps the first status other than 4, and
 * mProgress, which numbers the notifications.
 */
package com.ixnelio.common.services.dss;

import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.io.FileHandler;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.net.providers.CommonNetworkPersister;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.platform.db.IDatabase;
import com.ixnelio.common.platform.json.IJsonManager;
import com.ixnelio.common.platform.json.IJsonObject;
import com.ixnelio.common.utils.CommonLog;
import com.ixnelio.common.utils.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

public class DataInitialisationOperation
{

	/**
	 * Used both as the pool size and as the number of workers submitted, so each thread runs one
	 * worker.
	 */
	private static final int					NTHREADS				= 5;
	private boolean								mIsMultiEventSelect;
	private boolean								mForceReportErrors;
	/**
	 * volatile, so a cancel set from another thread is seen by the worker threads without a lock.
	 */
	private volatile boolean						mUserCancelled		= false;
	private IJsonManager						mJsonManager;
	private final INotificationHandler			mNotificationHandler;

	private final AtomicInteger					mProgress			= new AtomicInteger( 0 );
	// Status 4 means no error so far; the first other status reported is kept.
	private final AtomicInteger					mStatus				= new AtomicInteger( 4 );
	/**
	 * mProgressMax and mBaseDir are set per call by initialiseDatabase, and the workers read
	 * mBaseDir.
	 */
	private int									mProgressMax;
														
	private CommonNetworkPersister				mNetworkPersister;
	private final DataInitialisationStrategyManager	mStrategyManager;
	private final EGEntityFactory				mEntityFactory;
	private File								mBaseDir;

	private final FileHandler					mFileHandler;

	@Inject
	public DataInitialisationOperation(final INotificationHandler notificationHandler, final IJsonManager jsonManager, final CommonNetworkPersister networkPersister,
			final DataInitialisationStrategyManager strategyManager, final EGEntityFactory entityFactory, final FileHandler fileHandler)
	{
		mJsonManager = jsonManager;
		mNotificationHandler = notificationHandler;
		mNetworkPersister = networkPersister;
		mStrategyManager = strategyManager;
		mEntityFactory = entityFactory;
		mFileHandler = fileHandler;
	}

	public void setCancelled()
	{
		mUserCancelled = true;
	}

	/**
	 * An IOException from the delete is swallowed and shows only as a false return.
	 */
	private boolean clearFolder()
	{
		boolean deleted = false;
		try
		{
			mFileHandler.delete( mBaseDir );
			deleted = true;
		}
		catch ( IOException e )
		{}
		return deleted;
	}

	private void entitiesDelete( IDatabase db, final GenieEntity[] entities )
	{
		for ( final GenieEntity type : entities )
		{
			// The instance exists only to reach delete-all for its type. An unknown type throws
			// out of initialiseDatabase, so tables for types later in the array are left as they
			// were.
			final EGEntity entityInstance = mEntityFactory.createSyncableInstance( type );

			if ( entityInstance == null )
			{
				CommonLog.err( "^ DSS: Factory failed to create instance of '" + type.getEntityName() + "'. Did you forget to add it in?" );
				CommonLog.err( "^ DSS: Check either the model files or " + EGEntityFactory.class.getName() );
				throw new IllegalStateException( "Factory failed to create instance of '" + type.getEntityName() + "'. Did you forget to add it in?" );
			}

			entityInstance.doSQLiteDeleteAll( db );
		}
	}

	private void entitiesDownload( final GenieEntity[] entities, final String dataVersion, final Long namespace ) throws StrategyCreationException
	{
		// Must run before any worker starts, because workers only ever call getNextWorkItem.
		mStrategyManager.createStrategy( entities, dataVersion, namespace );

		ExecutorService executor = Executors.newFixedThreadPool( NTHREADS );

		for ( int ii = 0; ii < NTHREADS; ii++ )
		{
			executor.execute( new EntityDownloader( mStrategyManager, dataVersion ) );
		}
		// shutdown accepts no new tasks but lets the five workers run on. The loop below polls
		// their state once a second.
		executor.shutdown();
		// Check this to see if there is any reason to shut down early
		while ( !executor.isTerminated() )
		{
			// If we have a fail from anywhere immediately shut down the entire executor.
			if ( getStatus() != 4 )
			{
				// shutdownNow interrupts the workers instead of letting them drain the remaining
				// items. The loop still waits until they actually end.
				executor.shutdownNow();
			}

			try
			{
				Thread.sleep( 1000 );
			}
			catch ( InterruptedException e )
			{
			}
		}
	}

	/**
	 * Each of the NTHREADS workers pulls items from the shared strategy manager until it returns
	 * null; a worker stops at its first status other than 4.
	 */
	private class EntityDownloader implements Runnable
	{
		private DataInitialisationStrategyManager	mStrategyManager;
		private String								mDataVersion;

		public EntityDownloader(final DataInitialisationStrategyManager manager, final String dataVersion)
		{
			mStrategyManager = manager;
			mDataVersion = dataVersion;
		}

		@Override
		public void run()
		{
			DataInitialisationStrategyItem workItem = mStrategyManager.getNextWorkItem();

			while ( workItem != null )
			{
				final int currentStatus = processWorkItem( workItem );

				// break stops only this worker. The others are stopped by the polling loop in
				// entitiesDownload once it sees the stored status.
				if ( currentStatus != 4 )
				{
					CommonLog.err( "^ DSS: Error " + currentStatus + " while downloading " + workItem.getEntity().getEntityName() );
					setStatus( currentStatus );
					break;
				}

				workItem = mStrategyManager.getNextWorkItem();
			}

		}

		private int processWorkItem(final DataInitialisationStrategyItem item)
		{
			// Writes the item's slice, given by offset and size, into mBaseDir. The DOWNLOAD
			// notice for a new entity is sent only after this first slice is written.
			final NetworkResult result = mNetworkPersister.downloadEntitySetToFile( item.getEntity(), mDataVersion, true, mBaseDir, item.getOffset(), item.getSize(),
					item.getTotalAvailable() );

			if ( item.isStartingNewEntity() )
			{
				notifyEntityAction( Action.DOWNLOAD, item.getEntity().getEntityName() );
			}

			int currentStatus;

			// A failed download gives 7 only when errors are reported, that is for multi-event or
			// forced runs. Otherwise the failure is passed over. Example: a single-event, unforced
			// run whose download fails and which is not cancelled returns 4, and the worker
			// carries on. Cancellation gives 5.
			if ( shouldReportErrors() && !result.isSuccesful() )
			{
				currentStatus = 7;
			}
			else if ( hasUserCancelled() )
			{
				currentStatus = 5;
			}
			else
			{
				currentStatus = 4;
			}
			return currentStatus;
		}
	}

	private int getStatus()
	{
		synchronized ( mStatus )
		{
			return mStatus.get();
		}
	}

	public boolean isMultiEventSelect()
	{
		return mIsMultiEventSelect;
	}

	private boolean shouldReportErrors()
	{
		return mIsMultiEventSelect || mForceReportErrors;
	}

	/**
	 * Has a side effect: each call made while the flag is set sends notifyCancelled, so every
	 * worker that checks after a cancel sends one.
	 */
	private boolean hasUserCancelled()
	{
		boolean cancelled; 
		
		if ( mUserCancelled )
		{
			mNotificationHandler.notifyCancelled( mIsMultiEventSelect );
			cancelled = true;
		}
		else
		{
			cancelled = false;
		}
		return cancelled;
	}

	private int entitiesPersist( IDatabase db, final GenieEntity[] entities, final String dataversion, final Long namespace )
	{
		final File[] files = mFileHandler.listFiles( mBaseDir );
		final Gson gson = new Gson();
		JsonReader reader = null;
		int result = 4;

		String entityName = null;
		String filePath = null;
		
		// Names start with the entity name and "_", so sorting by path keeps each entity's files
		// together. COMMIT is then sent once per entity, when the name changes.
		sortFileArray( files );
		
		try
		{
			String lastEntity = null;
			
			for ( File file : files )
			{
				if ( file.isDirectory() || !file.getName().endsWith( ".json" ) )
				{
					continue;
				}

				// For example, "Event_3.json" gives entity "Event". "My_Event_3.json" splits into
				// three parts and is skipped.
				final String[] nameAr = file.getName().split( "_" );

				if ( nameAr.length != 2 )
				{
					continue;
				}

				entityName = nameAr[ 0 ];

				if ( lastEntity == null )
				{
					lastEntity = entityName;
					notifyEntityAction( Action.COMMIT, entityName );
				}
				else if ( !lastEntity.equals( entityName ) )
				{
					lastEntity = entityName;
					notifyEntityAction( Action.COMMIT, entityName );
				}

				filePath = file.getAbsolutePath();
				
				CommonLog.debug( "^ DSS: Parsing file  : " + filePath + " for " + entityName );

				reader = mFileHandler.readFileAsJson( file );
				// Each file must hold a single top-level array. Elements are read one at a time,
				// so the file is never loaded whole.
				reader.beginArray();

				while ( reader.hasNext() )
				{
					final JsonElement ele = gson.fromJson( reader, JsonElement.class );

					// The element is turned back into text so the platform JSON manager can wrap
					// it.
					final IJsonObject jsonObject = mJsonManager.createJsonObject( ele.toString() );

					final EGEntity entityInstance = mEntityFactory.createSyncableInstance( GenieEntity.fromString( entityName ), jsonObject );

					if ( entityInstance == null )
					{
						CommonLog.err( "^ DSS: Factory failed to create instance of '" + entityName + "'. Did you forget to add it in?" );
						CommonLog.err( "^ DSS: Check either the model files or " + EGEntityFactory.class.getName() );
						throw new IllegalStateException( "Factory failed to create instance of '" + entityName + "'. Did you forget to add it in?" );
					}

					// With a null db, each element is still parsed and checked against the factory
					// but not written.
					if ( db != null )
					{
						entityInstance.doSQLiteUpdates( db, dataversion, namespace );
					}
				}

				reader.endArray();
				StreamUtils.close( reader );

				// A file is deleted only after its whole array has been processed. Files not yet
				// reached stay until the final clearFolder.
				file.delete();
			}
		}
		catch ( final IOException e )
		{
			// Any exception ends the loop, and files after the failing one are not persisted. This
			// includes the IllegalStateException for an unknown type, which here becomes result 8
			// instead of propagating.
			result = 8;
			CommonLog.err( "^ DSS: persistEntities() for '" + entityName + "' IOException: " + e.getMessage() );
			CommonLog.err( "^ DSS: The Source was " + filePath );
			e.printStackTrace();
		}
		catch ( final JsonSyntaxException e )
		{
			result = 8;
			CommonLog.err( "^ DSS: persistEntities() for '" + entityName + "' JsonSyntaxException: " + e.getMessage() );
			CommonLog.err( "^ DSS: The Source was " + filePath );
		}
		catch ( final Exception e )
		{
			result = 8;
			CommonLog.err( "^ DSS: persistEntities() for '" + entityName + "' JSONException: " + e.getMessage() );
			CommonLog.err( "^ DSS: The Source was " + filePath );
			e.printStackTrace();
		}
		finally
		{
			// Closes the reader left open when an exception stopped a file partway through.
			StreamUtils.close( reader );
		}

		return result;
	}

	public int initialiseDatabase(final IDatabase db, final Long namespace, final GenieEntity[] entities, final String dataVersion,
			final boolean isMultievent, final boolean forceReportErrors, final int progressMax, final File baseDir) throws StrategyCreationException
	{
		// These fields are instance state read by the workers. mStatus and mProgress are not reset
		// here, so they keep whatever an earlier call on this instance left.
		mIsMultiEventSelect = isMultievent;
		mForceReportErrors = forceReportErrors;
		mProgressMax = progressMax;
		mBaseDir = baseDir;

		clearFolder();

		// Go get the files from the network and save them all into the folder using a worker thread pool.
		entitiesDownload( entities, dataVersion, namespace );

		// The download accounts for the first half of the progress.
		mProgress.set( mProgressMax / 2 );

		int finalResult;
		// Read after the executor has terminated, so every worker's setStatus call has already
		// happened.
		final int statusDownloading = getStatus();
		if ( statusDownloading != 4 )
		{
			// we have failed in downloading, close up now.
			finalResult = statusDownloading;
		}
		else
		{
			// Delete the tables and persist the files into the database.
			entitiesDelete( db, entities );
			// Which types are written is decided by the file names, not by the entities array.
			finalResult = entitiesPersist( db, entities, dataVersion, namespace );
		}

		// Removes files left behind by a failed download or persist.
		clearFolder();

		return finalResult;
	}

	public static enum Action
	{
		DOWNLOAD, COMMIT
	}

	private void notifyEntityAction(final Action action, final String entity)
	{
		// getAndIncrement hands out the current value and then advances it. With progressMax 100,
		// the first DOWNLOAD notice gets 0 and the first COMMIT gets 50.
		mNotificationHandler.notifyEntityAction( action, entity, mProgress.getAndIncrement(), mProgressMax );
	}

	private void setStatus(final int status)
	{
		synchronized ( mStatus )
		{
			// The first error wins. If one worker reports 7 and another then reports 5, the stored
			// status stays 7.
			if ( status != 4 && mStatus.get() == 4 )
			{
				mStatus.set( status );
			}
		}
	}

	private static void sortFileArray( File[] files )
	{
		sortFilesAlphabetically( files );
	}

	private static void sortFilesAlphabetically( File[] files )
	{
		final Comparator<File> comp = new Comparator<File>()
		{
			@Override
			public int compare(File f1, File f2)
			{
				// All files come from one folder, so comparing full paths amounts to comparing
				// file names.
				return f1.getAbsolutePath().compareTo( f2.getAbsolutePath() );
			}
		};

		Arrays.sort( files, comp );
	}

}
