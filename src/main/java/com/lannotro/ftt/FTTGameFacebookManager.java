package com.lannotro.ftt;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.share.widget.LikeView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The game's Facebook manager: places the like button, hidden until AddLikeButton, and gives the
 * key hash of the app's signing certificate.
 */
public class FTTGameFacebookManager extends FTTFacebookManager
{
	@Override
	public void Setup()
	{
		m_likeView = new LikeView(mActivity);
		// INVISIBLE rather than GONE, so the button keeps its measured size while hidden.
		m_likeView.setVisibility(View.INVISIBLE);
		mActivity.addContentView(m_likeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Base64 of the SHA digest of the app's signing certificate, or null when it has none. */
	@Override
	public String GetKeyHash()
	{
		String sKeyHash = null;
		try
		{
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed; a package with none gives null.
			if (info.signatures != null && info.signatures.length > 0)
			{
				// "SHA" is the standard Java name for SHA-1, the digest used for Facebook key
				// hashes.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(info.signatures[0].toByteArray());
				// NO_WRAP keeps the hash on one line, with no trailing newline.
				sKeyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
				Log.d("Facebook", "KeyHash: " + sKeyHash);
			}
		}
		catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
		{
			Log.e("Facebook", "KeyHash error: " + e.toString());
		}
		return sKeyHash;
	}
}
