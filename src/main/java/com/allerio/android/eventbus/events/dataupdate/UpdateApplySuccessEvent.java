package com.allerio.android.eventbus.events.dataupdate;

/**
 * Posted when a data update has been applied to the database.
 */
public class UpdateApplySuccessEvent {
}
