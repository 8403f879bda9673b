package com.bellebex.ultimatefram.util;

/**
 * 这里存放常用的敏感信息<br>
 * <font size='2' color='red'>
 * 请确保使用过程中不被泄露<br>
 * </font>
 */
public class KeepSecret {
}
