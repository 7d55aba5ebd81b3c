/*
 * Event object holding a page name set at construction and left publicly mutable.
 */
package com.dortero.csmall.event;

public class CsMallClosePageEvent {

    public String pageName;

    public CsMallClosePageEvent(String pageName) {
        this.pageName = pageName;
    }
}
