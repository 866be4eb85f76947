package com.dalriza.dragonlive;

/**
 * Plain data holder for one category row: its id, a display name and an image URL or Base64 string.
 */
public class MainCategory {
    public int id;
    public String name;
    public String image;
}
