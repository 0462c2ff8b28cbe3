/*
 * Counts app starts in a small private file so that repeated boots can switch the app to safer
 * settings. ShouldEnterSafeMode reads the stored count, adds one, writes it back and derives two
 * flags from it: one that disables Vulkan and one that triggers safe mode. SetContext must be
 * called first, because both file methods use mContext.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FTTBootManager {

    /**
     * Set by ShouldEnterSafeMode and read by PreventVulkan. It stays false until
     * ShouldEnterSafeMode runs.
     */
    static boolean mPreventVulkan = false;
    static final String mBootFile = "BootAttempts";
    static Context mContext;


    /**
     * Each call raises the stored count by one. For example, a stored 2 gives 3, which is written
     * back; that sets mPreventVulkan (3 >= 3) but not safe mode, which needs 4 or more.
     */
    static public boolean ShouldEnterSafeMode()
    {
        final int MAX_BOOT_FAILS = 3;
        boolean bWillEnterSafeMode = false;
        int NumBootAttempts = 0;

        //try getting boot file
        {
            FileInputStream fIn;
            StringBuffer strBuf = new StringBuffer("");
            try {
                fIn = mContext.openFileInput(mBootFile);
                if (fIn != null)
                {
                    int iChar;
                    while ((iChar = fIn.read()) != -1) {
                        strBuf.append((char) iChar);
                    }
                    fIn.close();

                    //increase boot attempt counter
                    NumBootAttempts = (Integer.parseInt(new String(strBuf)) + 1);
                }
            } catch (FileNotFoundException e) {
                // With no file yet, the count stays 0 and 0 is written, so the next boot reads it
                // and counts 1.
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                // Unparseable contents restart the count at 1.
                NumBootAttempts = 1;
            }
        }

        SetBootNumber(NumBootAttempts);

        final int kNumberOfBootAttemptsToDisableVulkan = MAX_BOOT_FAILS;
        mPreventVulkan = (NumBootAttempts >= kNumberOfBootAttemptsToDisableVulkan);

        //determine safemode
        if (NumBootAttempts >=  (MAX_BOOT_FAILS + 1)) {
            bWillEnterSafeMode = true;
        }

        return bWillEnterSafeMode;
    }

    static public void SetBootNumber(int a_iAttemptsMade)
    {
        FileOutputStream fOut;
        try {
            fOut = mContext.openFileOutput(mBootFile, Context.MODE_PRIVATE);
            if (fOut != null)
            {
                fOut.write(Integer.toString(a_iAttemptsMade).getBytes());
                fOut.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static public boolean PreventVulkan()
    {
        // True below Android M (API 23) whatever the boot count.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mPreventVulkan;
    }

    public static void SetContext(Context applicationContext)
    {
        mContext = applicationContext;
    }
}
