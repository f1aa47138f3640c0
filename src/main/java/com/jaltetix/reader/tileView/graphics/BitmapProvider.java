package com.jaltetix.reader.tileView.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.jaltetix.reader.tileView.tiles.Tile;

/**
 * Supplies the bitmap of a tile. Called off the UI thread; may return null when the tile has no
 * bitmap to draw.
 */
public interface BitmapProvider {

    Bitmap getBitmap(Tile tile, Context context);
}
