/*
 * Maps a file-type string to a new synchronizer by exact, case-sensitive match; null or any other
 * value returns null.
 */
package com.pelritix.baseframe.task;

class SynchronizerFactory
{
	public static ParaFileSynchronizer createSynchronizer(String fileType)
	{
		if(fileType == null) return null;
		if(fileType.equals("property"))
			return new PropertyFileSynchronizer();
		else if(fileType.equals("ini"))
			return new IniFileSynchronizer();
		else if(fileType.equals("iniplus"))
			return new IniplusFileSynchronizer();
		else
			return null;
	}
}
