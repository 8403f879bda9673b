/*
 * Gives a card collection's base elevation, the card at each position and the count.
 */
package com.solmeza.flyinghorse.home.card;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    static final int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
