package com.support.libs.model;

/** One emoji: its text code, e.g. "[微笑]", and its drawable. */
public class Emo {
    public String character;
    public int resId;

    public Emo(String character, int resId) {
        this.character = character;
        this.resId = resId;
    }
}
