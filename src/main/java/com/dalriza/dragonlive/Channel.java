/*
 * Plain holder for one CHANNEL table row; its fields follow the table's column order.
 */
package com.dalriza.dragonlive;

public class Channel {
    public int id;
    public String name;
    public String image;
    public int category;
    public String stream;
    public int order;
    public int active;
}
