/*
 * Declaration order fixes the ordinal values: JPUSH 0, EMUI 1, MIUI 2.
 */
package cn.alvarel.alvarel2cv3.push.utils;

/**
 * The push channel a registration id belongs to.
 */
public enum Target {
    JPUSH, EMUI, MIUI
}
