package com.support.libs.utils;

/** Base of the app's FileUtils. */
public class BaseFileUtils {
}
