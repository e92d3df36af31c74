package com.drabetro.model;

/**
 * Common supertype of everything the list adapters hold (news, favourites, comments, weibo pages
 * ...).
 */
public class DrabetroItem {
}
