/*
 * Answers status queries: enabled when HookManager reports a special device, ready as given at
 * construction.
 */
package com.apptimize;

final class DeveloperModeProbe implements StatusQuery {
	final boolean mightBeDeveloperMode;

	DeveloperModeProbe(boolean mightBeDeveloperMode) {
		this.mightBeDeveloperMode = mightBeDeveloperMode;
	}

	@Override
	public boolean isEnabled() {
		return HookManager.isSpecialDevice();
	}

	@Override
	public boolean isReady() {
		return mightBeDeveloperMode;
	}
}
