package com.asha.vrlib;

/** Stand-in for MD360Player4Android's MD360DirectorFactory (not served): one director per eye. */
public abstract class MD360DirectorFactory {
    public abstract MD360Director createDirector(int index);
}
