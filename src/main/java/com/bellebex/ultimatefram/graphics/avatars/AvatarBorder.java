package com.bellebex.ultimatefram.graphics.avatars;

/**
 * 头像边框：由SquareCanvasProvider持有并交给它创建的每个SquareCanvas；树中没有代码读取它的成员。
 */
public class AvatarBorder {
}
