/*
 * The private constructor leaves Option as the lone instance, and NIFlashCopyEstablish.validate
 * places no rule on this option.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Copy no tracks in the background.
 */
public class NIFlashCopyEstablishNoBackgroundCopy extends NIFlashCopyEstablish
{
    public static final NIFlashCopyEstablishNoBackgroundCopy Option = new NIFlashCopyEstablishNoBackgroundCopy();

    private NIFlashCopyEstablishNoBackgroundCopy()
    {
    }
}
