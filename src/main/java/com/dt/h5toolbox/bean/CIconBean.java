package com.dt.h5toolbox.bean;

/** A page the box offers to put on the desktop: its name, address, icon and id. */
public class CIconBean {
    public String name;
    public String url;
    public String icon;
    public String id;
    public int open;
}
