package com.lannotro.ftt;

/**
 * One Facebook user in the manager's friend and score lists: id, name, picture URL, and the score
 * and leaderboard position read for them.
 */
public class CFacebookUser
{
	public String sID;
	public String sName;
	public String sPictureURL;
	public int iScore;
	/**
	 * Score and position are 0 for a user whose score has not been read.
	 */
	public int iPosition;
}
