package com.bellebex.ultimatefram.graphics.avatars.square.utils;

/**
 * 方形头像的工具对象：由SquareCanvasProvider持有并交给它创建的每个SquareCanvas；树中没有代码读取它的成员。
 */
public class SquareUtils {
}
