/*
 * Event object holding an int position set at construction and left publicly mutable.
 */
package com.dortero.csmall.event;

public class CsStagingMallTableClickEvent {
    public int position;

    public CsStagingMallTableClickEvent(int position) {
        this.position = position;
    }
}
