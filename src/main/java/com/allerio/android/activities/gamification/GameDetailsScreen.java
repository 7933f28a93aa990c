/*
 * Shows one game, chosen by the entity_id extra. It reads the game's name and image from the game
 * store and finishes at once when no valid row comes back. It then sets the title and header and
 * adds one info page tab for each info page linked to the game. Both cursors are closed in finally
 * blocks, so they are released even on the early return.
 */
package com.allerio.android.activities.gamification;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.GenieFragmentPagerAdapter;
import com.ixnelio.android.db.config.IconManager;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.utils.delegates.Delegates;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * A game: its name and image in the header, a tab per info page of the game.
 */
public class GameDetailsScreen extends GamificationBaseDetailsScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives -1 when the extra is missing.
        setEntityId(getIntent().getLongExtra("entity_id", -1));
        final EasyCursor game = getGameStore().getGame(getEntityId());
        try {
            // An invalid cursor ends the screen before any view is filled; the finally still
            // closes the cursor, and the return skips the rest of onCreate.
            if (!isCursorValid(game)) {
                finish();
                return;
            }
            // The name is read with getString and the image with optString, so a missing image is
            // tolerated.
            setEntityName(game.getString("name"));
            setEntityImage(game.optString("image"));
        } finally {
            close(game);
        }
        getActionbarCommon().setTitle(getEntityName());
        populateHeader(getHeader());

        final GenieFragmentPagerAdapter adapter = createPagerAdapter();
        final EasyCursor pages = getDatabase().getInfopages().getInfopagesForGame(getEntityId());
        try {
            // One tab per row, in cursor order; an empty cursor leaves the pager with no tabs.
            for (pages.moveToFirst(); !pages.isAfterLast(); pages.moveToNext()) {
                addInfoPageFragment(adapter, pages.optLong("id"));
            }
        } finally {
            close(pages);
        }
        getViewPager().setAdapter(adapter);
    }

    @Override
    public Noun.NounKey getEntityNounKey() {
        // Games use no noun key.
        return Noun.NounKey.NONE;
    }

    @Override
    public String getEntityKind() {
        return "game";
    }

    @Override
    protected void populateHeader(View header) {
        ((TextView) header.findViewById(R.id.header_title)).setText(getEntityName());
        final ImageView image = (ImageView) header.findViewById(R.id.header_image);
        IconManager.getIconOverrideBitmap(this, getEntityImage(), IconManager.getNamespaceToUseForIcons(this), new Delegates.Action<Bitmap>() {
            @Override
            public void execute(Bitmap bitmap) {
                // A null bitmap leaves the header image as the layout set it.
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        });
    }
}
