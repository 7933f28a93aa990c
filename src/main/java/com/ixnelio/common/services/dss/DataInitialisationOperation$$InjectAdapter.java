/*
 * Supplies DataInitialisationOperation objects to a Dagger object graph. attach asks the Linker
 * for one binding per constructor dependency. getDependencies reports those six bindings so the
 * graph can link and check them. get builds an operation from their current values. attach must
 * run before the other two methods, because the binding fields stay null until it does.
 */
package com.ixnelio.common.services.dss;

import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.io.FileHandler;
import com.ixnelio.common.net.providers.CommonNetworkPersister;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.platform.json.IJsonManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DataInitialisationOperation$$InjectAdapter extends Binding<DataInitialisationOperation> implements Provider<DataInitialisationOperation> {
  private Binding<INotificationHandler> notificationHandler;
  private Binding<IJsonManager> jsonManager;
  private Binding<CommonNetworkPersister> networkPersister;
  private Binding<DataInitialisationStrategyManager> strategyManager;
  private Binding<EGEntityFactory> entityFactory;
  private Binding<FileHandler> fileHandler;

  public DataInitialisationOperation$$InjectAdapter() {
    // The first key is the one under which the operation is provided and the second its
    // members-injection key. false marks the binding as not singleton-scoped, and the class
    // argument records who required it.
    super("com.ixnelio.common.services.dss.DataInitialisationOperation", "members/com.ixnelio.common.services.dss.DataInitialisationOperation", false, DataInitialisationOperation.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified type name. The operation class is passed as the requester of
    // each binding, and this adapter's class loader is the one offered for loading the type.
    notificationHandler = (Binding<INotificationHandler>) linker.requestBinding("com.ixnelio.common.platform.INotificationHandler", DataInitialisationOperation.class, getClass().getClassLoader());
    jsonManager = (Binding<IJsonManager>) linker.requestBinding("com.ixnelio.common.platform.json.IJsonManager", DataInitialisationOperation.class, getClass().getClassLoader());
    networkPersister = (Binding<CommonNetworkPersister>) linker.requestBinding("com.ixnelio.common.net.providers.CommonNetworkPersister", DataInitialisationOperation.class, getClass().getClassLoader());
    strategyManager = (Binding<DataInitialisationStrategyManager>) linker.requestBinding("com.ixnelio.common.services.dss.DataInitialisationStrategyManager", DataInitialisationOperation.class, getClass().getClassLoader());
    entityFactory = (Binding<EGEntityFactory>) linker.requestBinding("com.ixnelio.common.db.entityfactory.EGEntityFactory", DataInitialisationOperation.class, getClass().getClassLoader());
    fileHandler = (Binding<FileHandler>) linker.requestBinding("com.ixnelio.common.io.FileHandler", DataInitialisationOperation.class, getClass().getClassLoader());
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only get-bindings are added and injectMembersBindings stays empty, since every dependency
    // arrives through the constructor.
    getBindings.add(notificationHandler);
    getBindings.add(jsonManager);
    getBindings.add(networkPersister);
    getBindings.add(strategyManager);
    getBindings.add(entityFactory);
    getBindings.add(fileHandler);
  }

  /** {@inheritDoc} */
  @Override
  public DataInitialisationOperation get() {
    // Arguments must follow the constructor's parameter order.
    DataInitialisationOperation result = new DataInitialisationOperation(notificationHandler.get(), jsonManager.get(), networkPersister.get(), strategyManager.get(), entityFactory.get(), fileHandler.get());
    return result;
  }

}
