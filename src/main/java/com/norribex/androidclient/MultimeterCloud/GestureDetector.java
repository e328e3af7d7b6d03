package com.norribex.androidclient.MultimeterCloud;

/**
 * Has no members. It shares its simple name with android.view.GestureDetector.
 */
public interface GestureDetector {

}
