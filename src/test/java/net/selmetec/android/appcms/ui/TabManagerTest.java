/*
 * Tests TabManager's selection rules on three TabFactor tabs built from plain Views. Each tab has
 * a task that counts its runs in runs[index], and its body is kept in bodies for visibility
 * checks.
 */
package net.selmetec.android.appcms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.selmetec.android.appcms.model.TabFactor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {
	private final int[] runs = new int[3];
	private final View[] bodies = new View[3];
	private TabManager tabs;

	@Before
	public void makeTabs() {
		tabs = new TabManager();
		for (int i = 0; i < 3; i++) {
			final int index = i;
			bodies[i] = new View(RuntimeEnvironment.getApplication());
			tabs.add(new TabFactor(new View(RuntimeEnvironment.getApplication()), bodies[i],
					new View(RuntimeEnvironment.getApplication()), () -> runs[index]++));
		}
	}

	@Test
	public void aTabRunsItsTaskOnceUntilReselectedOrRetried() {
		// Going back to tab 0 does not rerun its task, but selecting the tab that is already
		// current does. selectButton(1, true) forces a rerun, and selectLastButton(true) selects
		// the last tab and runs its task.
		tabs.selectButton(0);
		tabs.selectButton(1);
		tabs.selectButton(0);
		assertEquals(1, runs[0]);
		assertEquals(View.GONE, bodies[1].getVisibility());
		assertTrue(bodies[0].isSelected());
		tabs.selectButton(0);
		assertEquals(2, runs[0]);
		tabs.selectButton(1, true);
		assertEquals(2, runs[1]);
		tabs.selectLastButton(true);
		assertEquals(1, runs[2]);
		assertEquals(bodies[2], tabs.getCurrentBody());
	}

	@Test
	public void aPassedTaskStandsInForTheTabsOwnAndMarksItCalled() {
		int[] passed = {0};
		// A passed task runs in place of the tab's own and marks the tab as run, so coming back
		// later runs neither task.
		tabs.selectButton(2, () -> passed[0]++);
		tabs.selectButton(0);
		tabs.selectButton(2);
		assertEquals(1, passed[0]);
		assertEquals(0, runs[2]);
	}

	@Test
	public void anIndexOutOfRangeChangesNothing() {
		tabs.selectButton(1);
		// Indexes 3 and -1 fall outside the three tabs and are ignored, so tab 1 stays current and
		// visible.
		tabs.selectButton(3);
		tabs.selectButton(-1);
		assertEquals(1, tabs.getCurrentIndex());
		assertEquals(View.VISIBLE, bodies[1].getVisibility());
	}
}
