/*
 * Pairs an int icon value with a display name, both set once by the constructor.
 */
package com.fenletix.drpower.model;

public class DrawerDataModel {
    public String name;
    public int icon;

    public DrawerDataModel(int icon, String name){
        this.icon = icon;
        this.name = name;
    }
}
