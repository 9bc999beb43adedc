package com.mibelor.maid.main.base;

public class BaseInitializer {
    // Whether a second account (a clone space) may be used; set once by FlagInitializer.init.
    public static boolean flag = false;
}
