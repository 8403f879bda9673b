package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;

/**
 * The simple Array wheel adapter.
 *
 * @param <T> the element type.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // Items
    private final T[] items;

    /**
     * Constructor.
     *
     * @param context The current context.
     * @param items   The items.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indices yield null instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned as is, so styled text keeps its spans.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
