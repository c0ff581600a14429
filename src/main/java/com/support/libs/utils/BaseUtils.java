package com.support.libs.utils;

/** Base of the app's CommonUtils. */
public class BaseUtils {
}
