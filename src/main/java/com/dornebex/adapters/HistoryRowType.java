/*
 * Row kinds of the history list; their ordinals serve as adapter view types.
 */
package com.dornebex.adapters;

public enum HistoryRowType {
	HEADER, 
	CHILD_ITEM
}
