// Stand-in for the player/client SDK's TLoginBackParam (what a login gives back, filled by the native library stand-in stubs/native/NewAllStreamParser.c); no registry serves that SDK.
package com.Player.Source;

public class TLoginBackParam {
	/** The account's global rights: ucUserPopTable[0..iUserPopNum-1]. */
	public int iUserPopNum;
	public byte[] ucUserPopTable = new byte[0];
}
