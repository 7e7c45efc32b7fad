package com.android.cuncaoxin.event;

/** Work that UICore.eventTask runs off the UI thread. */
public interface BasicUIEvent {

	void execute(int commandId, Object obj);
}
