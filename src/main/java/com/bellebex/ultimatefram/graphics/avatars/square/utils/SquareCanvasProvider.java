/*
 * Wraps each supplied Canvas in a new SquareCanvas that shares the SquareUtils and AvatarBorder
 * given at construction.
 */
package com.bellebex.ultimatefram.graphics.avatars.square.utils;

import android.graphics.Canvas;

import com.bellebex.ultimatefram.graphics.avatars.AvatarBorder;

/**
 * Provides a {@link SquareCanvas} to write avatars on
 */
public class SquareCanvasProvider {

    private final SquareUtils mSquareUtils;
    private final AvatarBorder mAvatarBorder;

    public SquareCanvasProvider(SquareUtils squareUtils, AvatarBorder avatarBorder) {
        mSquareUtils = squareUtils;
        mAvatarBorder = avatarBorder;
    }

    /**
     * Nothing is cached, so every call returns a fresh wrapper, even for the same Canvas.
     */
    public SquareCanvas getSquareCanvas(Canvas canvas) {
        return new SquareCanvas(mSquareUtils, mAvatarBorder, canvas);
    }

}
