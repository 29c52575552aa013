// Stand-in for comScore TransmissionMode: the transmission modes the app sets.
package com.comscore.utils;

public enum TransmissionMode {
	DEFAULT,
	DISABLED
}
