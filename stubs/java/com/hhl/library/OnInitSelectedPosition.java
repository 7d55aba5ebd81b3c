package com.hhl.library;

/** Stand-in for hanhailong's FlowTag (not served): an adapter tells which tags start selected. */
public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
