/*
 * Holds fixed strings as public, mutable instance fields: a website URL, a store URL, an app name
 * and a set of one-character strings. Each new instance starts with the same values, and nothing
 * here changes them.
 */
package com.dalriza.dragonlive;

public class AppConfig {
    public String letterT = "t";
    public String websiteUrl = "https://www.streamhost.example";
    public String letterH = "h";
    public String playStoreUrl = "https://www.play.google.com/?id=com.example.app";
    public String letterP = "p";
    public String secondLetterH = "h";
    public String secondLetterT = "t";
    public String capitalA = "A";
    public String capitalP = "P";
    public String capitalK = "K";
    public String capitalV = "V";
    public String capitalD = "D";
    public String capitalL = "L";
    public String capitalI = "I";
    public String dot = ".";
    public String appName = "StreamBox";
    public String zero = "0";

}
