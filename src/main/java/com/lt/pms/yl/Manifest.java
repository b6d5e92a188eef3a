package com.lt.pms.yl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lt.pms.yl.permission.JPUSH_MESSAGE";
    }
}
