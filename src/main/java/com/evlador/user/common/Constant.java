/*
 * Holds app-wide values: the package name, a debug switch and a service log tag.
 */
package com.evlador.user.common;

/**
 * 整个程序公用的一些常量
 */
public class Constant {
    /**
     *  此处是app包名
     */
    public static final String PACKAGE_NAME = "com.evlador.user";
    public static boolean DEBUG = true;
    public static String SERVICE_TAG = "KeepAppAlive";
}
