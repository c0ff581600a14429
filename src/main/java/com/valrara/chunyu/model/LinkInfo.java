package com.valrara.chunyu.model;

/**
 * One choice of a list: the name shown (value) and its id (label).
 */
public class LinkInfo {
    public String value;
    public String label;
}
