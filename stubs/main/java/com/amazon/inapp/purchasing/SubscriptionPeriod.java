/*
 * Stand-in for the Amazon in-app purchasing SDK: a subscription's period; no end date while it runs.
 */
package com.amazon.inapp.purchasing;

import java.util.Date;

public final class SubscriptionPeriod {
	private final Date startDate;
	private Date endDate;

	SubscriptionPeriod(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	void end(Date date) {
		endDate = date;
	}

	@Override
	public String toString() {
		return startDate + " - " + endDate;
	}
}
