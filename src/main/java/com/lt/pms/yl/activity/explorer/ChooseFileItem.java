/*
 * Immutable pair of a row kind and a display name, which the file chooser adds to its adapter for
 * each directory or file.
 */
package com.lt.pms.yl.activity.explorer;

public class ChooseFileItem {
    public static enum Type{
        PARENT,
        DIR,DOC,VIDEO,APK,XLS,PPT,TXT,UNKNOW,HTML,MP3,PDF,ZIP,IMAGE
    }
    
    public final Type type;
    public final String name;
    
    public ChooseFileItem(Type type,String name){
        this.type = type;
        this.name = name;
    }
}
