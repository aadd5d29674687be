/*
 * Tries three SIM detectors in turn, moving to the next only when the one before throws; a
 * detector that returns null ends the chain with null.
 */
package com.sms.nice.sim;

import android.content.Context;

public class ChainedSimDetector implements SimDetector {

	@Override
	public SimInfo probe(Context context, boolean force) {
		SimInfo simInfo = null;
		try {
			simInfo = new GeminiDetector().probe(context, force);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				simInfo = new MtkDetector().probe(context, force);
			} catch (Exception e2) {
				try {
					simInfo = new ObservingSimDetector().probe(context, force);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
		return simInfo;
	}

}
