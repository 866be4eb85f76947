/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.dalriza.dragonlive;

public class ChannelsListAdapter {
}
