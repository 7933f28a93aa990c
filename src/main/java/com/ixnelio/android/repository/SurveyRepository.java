/*
 * Reads surveys from the database and decides whether the visitor may open one. getById fills a
 * Survey from the entity row, hasPermissionToOpen combines that with the visitor's login state,
 * and getAllSubmittedSurveys returns Surveys carrying only ids from the table of submitted ones.
 */
package com.ixnelio.android.repository;

import android.database.Cursor;

import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Survey;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * The event's surveys and the ones the visitor has submitted (stored by the live sync).
 */
public class SurveyRepository {

    private final GenieConnectDatabase mDb;

    @Inject
    public SurveyRepository(GenieConnectDatabase db) {
        mDb = db;
    }

    /**
     * The survey with the id, or null.
     */
    public Survey getById(long id) {
        final EasyCursor row = mDb.getEntityRow(GenieEntity.SURVEYS.getEntityName(), id);
        try {
            // The cursor is closed in finally on this path too, and the null lets
            // hasPermissionToOpen refuse an unknown id.
            if (!DbHelper.has(row)) {
                return null;
            }
            final Survey survey = new Survey();
            survey.id = id;
            survey.url = row.optString("url");
            // A missing permission group reads as 0, which hasPermissionToOpen treats as open to
            // everyone.
            survey.permissionGroup = row.optLong("permissionGroup");
            return survey;
        } finally {
            row.close();
        }
    }

    /**
     * A survey with a permission group opens only for a logged-in visitor; an unknown one never.
     */
    public boolean hasPermissionToOpen(Long id) {
        final Survey survey = id == null ? null : getById(id);
        // For example, permissionGroup 3 opens only when a visitor id above 0 is stored, 0 or a
        // negative value opens for anyone, and a null id never opens.
        return survey != null && (survey.permissionGroup <= 0 || VisitorLoginManager.instance().isVisitorAuthenticated());
    }

    public List<Survey> getAllSubmittedSurveys() {
        final List<Survey> surveys = new ArrayList<Survey>();
        final Cursor cursor = mDb.getReadableDatabase().rawQuery("SELECT id FROM submittedsurveys", null);
        try {
            while (cursor.moveToNext()) {
                final Survey survey = new Survey();
                // Only the id is read here; url and permissionGroup are not set from this table.
                survey.id = cursor.getLong(0);
                surveys.add(survey);
            }
        } finally {
            cursor.close();
        }
        return surveys;
    }
}
