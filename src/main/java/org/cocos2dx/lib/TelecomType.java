/*
 * Plain enum with four constants and no fields or methods, with ordinals 0 to 3 in declared order.
 */
package org.cocos2dx.lib;

//运营商类型：移动、联通、电信、其他
public enum TelecomType {
    yidong, liantong, dianxin, other
}
