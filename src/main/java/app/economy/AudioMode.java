/*
 * Switches TouchDispatcher to the region row of modeTable at the given index; asking for the mode
 * already active only clears the dispatcher's states.
 */
package app.economy;

import c.a.a.a.d.TouchDispatcher;

public final class AudioMode {
	public static int currentMode;
	public static int[][] modeTable = new int[][]{{2, 0, 0, 0, 0, 0, 0}, {2, 0, 0, 65535, 65535, 0, 0}};

	public static void setMode(int index) {
	  	if(index == currentMode) {
	  		TouchDispatcher.clearStates();
	  	} else {
	  		TouchDispatcher.setRegions(index, modeTable[index]);
	  		currentMode = index;
	  	}

	}
}
