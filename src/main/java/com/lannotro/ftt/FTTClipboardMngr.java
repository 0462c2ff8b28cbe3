/*
 * Static wrapper around the system ClipboardManager for reading and writing plain text. onStart
 * must run first, since every other method dereferences mClipboard. getText returns the first item
 * of a plain-text primary clip, or null when there is no such clip.
 */
package com.lannotro.ftt;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class FTTClipboardMngr   {

    private static ClipboardManager mClipboard;
    private static Context mContext;

    static public boolean haveText () {
        return mClipboard.hasText ();
    }

    static public String getText () {
        if ((mClipboard.hasPrimaryClip () == true) && (mClipboard.getPrimaryClipDescription ().hasMimeType (ClipDescription.MIMETYPE_TEXT_PLAIN) == true)) {
            ClipData oData = mClipboard.getPrimaryClip ();
            // Only the first item is read, and coerceToText uses mContext to turn a non-text item
            // into text.
            String sData = oData.getItemAt (0).coerceToText (mContext).toString ();
            if (sData != null) {
                return sData;
            }
        }

        return null;
    }

    static public String getPngData () {
        if (mClipboard.hasPrimaryClip () == true) {
            ClipDescription metaData = mClipboard.getPrimaryClipDescription ();

            // Returns the description's string form, never any clip item's data.
            String sData = metaData.toString ();
            return sData;
        }

        return null;
    }

    static public void setText (String a_sText) {
        mClipboard.setText (a_sText);
    }

    static public void onStart (Context _cont) {
        mContext = _cont;
        mClipboard = (ClipboardManager) _cont.getSystemService (Context.CLIPBOARD_SERVICE);
    }
}
