package com.dornebex.raffle;

import java.util.List;

class RaffleIdsResultRunnable implements Runnable {

	private final RaffleIdsCallback callback;
	private final List<String> raffleIdsList;
	private final String raffleIds;

	RaffleIdsResultRunnable(RaffleIdsCallback callback, List<String> raffleIdsList, String raffleIds) {
		this.callback = callback;
		this.raffleIdsList = raffleIdsList;
		this.raffleIds = raffleIds;
	}

	/**
	 * Runs on the handler's thread, so the callback may touch the UI.
	 */
	public void run() {
		callback.onRaffleIdsCollected(raffleIdsList, raffleIds);
	}
}
