/*
 * Receives raffle IDs as a list and as a comma-separated string of the same IDs.
 */
package com.dornebex.raffle;

import java.util.List;

public interface RaffleIdsCallback {
	
	public void onRaffleIdsCollected(List<String> raffleIdsList, String raffleIds);
}
