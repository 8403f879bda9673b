/*
 * Bundles a Canvas with the SquareUtils and AvatarBorder shared by its provider; it only stores
 * them and exposes none.
 */
package com.bellebex.ultimatefram.graphics.avatars.square.utils;

import android.graphics.Canvas;

import com.bellebex.ultimatefram.graphics.avatars.AvatarBorder;

/**
 * 写头像用的画布：包装一个Canvas，并带上提供者共享的SquareUtils与AvatarBorder。
 */
public class SquareCanvas {

	private final SquareUtils mSquareUtils;
	private final AvatarBorder mAvatarBorder;
	private final Canvas mCanvas;

	/**
	 * Stores the three references as given and checks none of them for null.
	 */
	public SquareCanvas(SquareUtils squareUtils, AvatarBorder avatarBorder, Canvas canvas) {
		mSquareUtils = squareUtils;
		mAvatarBorder = avatarBorder;
		mCanvas = canvas;
	}
}
