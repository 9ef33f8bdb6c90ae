package com.elbevik.locker.myname;

public final class BuildConfig
{
    public final static boolean DEBUG = true;
}
