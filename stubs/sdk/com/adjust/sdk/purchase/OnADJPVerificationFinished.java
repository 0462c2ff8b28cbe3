package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase SDK's verification listener.
 */
public interface OnADJPVerificationFinished
{
	void onVerificationFinished(ADJPVerificationInfo verificationInfo);
}
