package com.valrara.chunyu.model;

/**
 * The logged-in user, as UserSession keeps it.
 */
public class UserInfo {
    public String userId;
    public String nickName;
    public String cardId;
    /** Avatar URL. */
    public String headImage;
    /** 0 unset, 1 男, 2 女. */
    public int sex;
    public int age;
    public String realName;
}
