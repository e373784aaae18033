/*
 * Tests SubpkgManager on a reply of SUBPKG_MAX characters, which it stores as 2 parts under an id.
 * One test asks for part 2 and expects FRBF012. The other backdates one stored reply through the
 * private htSubpkgTime table and runs ClearSubpkgData, which must drop that reply but keep a fresh
 * one.
 */
package com.pelritix.baseframe;

import com.pelritix.baseframe.task.ClearSubpkgData;
import com.pelritix.baselib.comPkg.DataPackage;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.service.ServiceRegistry;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * SubpkgManager's large reply kept for fetching: its end, and its clean-up by ClearSubpkgData.
 */
public class SubpkgManagerTest {
	// a reply of two parts
	private static final DataPackage BIG = new DataPackage(0, 0, new String(new char[SubpkgManager.SUBPKG_MAX]));

	@Test
	public void fetchPastLastPart() {
		SubpkgManager subpkgMan = new SubpkgManager();
		String id = subpkgMan.makeComPkg(BIG).getSubpkgId();
		try {
			// The total is 2, yet part 2 is refused, so valid part numbers stay below the total.
			subpkgMan.getSubpkgData(id, 2);
			fail();
		} catch (AppException e) {
			assertEquals("FRBF012", e.getMessage());
		}
	}

	@Test
	public void clearTaskDropsOnlyExpired() throws Exception {
		TestEnv.setUp();
		SubpkgManager subpkgMan = new SubpkgManager();
		String old = subpkgMan.makeComPkg(BIG).getSubpkgId();
		String fresh = subpkgMan.makeComPkg(BIG).getSubpkgId();
		// made at time 0, long past the 30 minutes
		Field time = SubpkgManager.class.getDeclaredField("htSubpkgTime");
		time.setAccessible(true);
		((Hashtable) time.get(subpkgMan)).put(old, new Long(0));
		// ClearSubpkgData is built with no arguments, so this registration is the only way the
		// test hands it this manager.
		ServiceRegistry.getInstance().register("comm.SubpkgManager", subpkgMan);
		new ClearSubpkgData().run();
		// The dropped reply reports 0 parts, while the fresh one still has its 2.
		assertEquals(0, subpkgMan.getSubpkgTotal(old));
		assertEquals(2, subpkgMan.getSubpkgTotal(fresh));
	}
}
