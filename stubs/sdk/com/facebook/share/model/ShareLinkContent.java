package com.facebook.share.model;

/** Stand-in for the Facebook SDK's ShareLinkContent: only its class is asked about (ShareDialog.canShow). */
public final class ShareLinkContent
{
}
