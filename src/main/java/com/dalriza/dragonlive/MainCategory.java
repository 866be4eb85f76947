package com.dalriza.dragonlive;

/**
 * Plain data holder for one category row: a display name and an image URL or Base64 string.
 */
public class MainCategory {
    public String name;
    public String image;
}
